package com.beltezo.rfidlock.settings;

import com.beltezo.rfidlock.BaseView;
import com.beltezo.rfidlock.model.ServerListEntity;

import java.util.List;

public interface ServerContract {

	interface ServerPresenter {
		void start();

		void getRegions();

		/**
		 * taskName is passed along with the server name and address.
		 */
		void modifyServerAddress(String name, String address, String taskName);

		/**
		 * loginType is an int whose values are not defined here.
		 */
		void saveChoose(int loginType);

		void search(String query);
	}

	interface ServerView extends BaseView {
		void load(List<? extends ServerListEntity> list);

		void navigateToLogin();

		void updateList();
	}
}
