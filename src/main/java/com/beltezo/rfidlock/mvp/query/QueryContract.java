/*
 * The query takes four fields; the view opens either a logistic list by date range or a record
 * list by logistic and seal number.
 */
package com.beltezo.rfidlock.mvp.query;

import com.beltezo.rfidlock.BaseView;

public interface QueryContract {

	interface QueryPresenter {
		void query(String logisticNumber, String sealNumber, String startDate,
				   String endDate);
	}

	interface QueryView extends BaseView {
		void navigateToLogisticList(String startDate, String endDate);

		void navigateToRecordList(String logisticNumber, String sealNumber);
	}
}
