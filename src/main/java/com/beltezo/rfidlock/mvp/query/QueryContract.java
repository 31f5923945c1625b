package com.beltezo.rfidlock.mvp.query;

import com.beltezo.rfidlock.BaseView;

public interface QueryContract {

	interface QueryPresenter {
		/**
		 * Both dates are Strings; the view later navigates to either a logistic list or a record
		 * list.
		 */
		void query(String sealNumber, String logisticNumber, String startDate,
				   String endDate);
	}

	interface QueryView extends BaseView {
		void navigateToLogisticList(String logisticNumber, String sealNumber);

		void navigateToRecordList(String logisticNumber, String sealNumber);
	}
}
