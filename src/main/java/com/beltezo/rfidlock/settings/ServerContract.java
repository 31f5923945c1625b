package com.beltezo.rfidlock.settings;

import com.beltezo.rfidlock.BaseView;
import com.beltezo.rfidlock.model.ServerListEntity;

import java.util.List;

public interface ServerContract {

	interface ServerPresenter {
		void start();

		void getRegions();

		/**
		 * The server's name and abbreviation are passed along with its address.
		 */
		void modifyServerAddress(String serverName, String abbreviation, String address);

		/**
		 * position is the index of the chosen server in the list.
		 */
		void saveChoose(int position);

		void search(String query);
	}

	interface ServerView extends BaseView {
		void load(List<? extends ServerListEntity> list);

		void navigateToLogin();

		void updateList();
	}
}
