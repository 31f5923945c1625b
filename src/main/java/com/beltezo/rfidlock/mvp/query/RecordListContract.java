package com.beltezo.rfidlock.mvp.query;

import com.beltezo.rfidlock.BaseView;
import com.beltezo.rfidlock.model.RecordModel;

import java.util.ArrayList;

public interface RecordListContract {

	interface RecordListPresenter {
		void start();

		/**
		 * The list is filtered by logistic number, seal number and logistic id together.
		 */
		void refresh(String logisticNumber, String sealNumber,
					 int logisticId);
	}

	interface RecordListView extends BaseView {
		void load(ArrayList<RecordModel> records);

		void updateList(String state);

		void showLoading();

		void hideLoading();
	}
}
