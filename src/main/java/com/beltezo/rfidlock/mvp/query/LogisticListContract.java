/*
 * The presenter starts and refreshes a list filtered by logistic state and by start and end dates.
 * The view loads an ArrayList of logistic models or updates the list it shows.
 */
package com.beltezo.rfidlock.mvp.query;

import com.beltezo.rfidlock.BaseView;
import com.beltezo.rfidlock.model.LogisticModel;
import com.beltezo.rfidlock.types.LogisticStateType;

import java.util.ArrayList;

public interface LogisticListContract {

	interface LogisticListPresenter {
		void start();

		/**
		 * The dates are passed as Strings, not parsed here.
		 */
		void refresh(LogisticStateType logisticStateType, String startDate, String endDate);
	}

	interface LogisticListView extends BaseView {
		void load(ArrayList<LogisticModel> logistics);

		void updateList();

	}
}
