/*
 * The presenter starts and checks a logistic number; the view loads and navigates to the lock list
 * for a logistic model.
 */
package com.beltezo.rfidlock.lock;

import com.beltezo.rfidlock.BaseView;
import com.beltezo.rfidlock.model.LogisticModel;

public interface LockListContract {

	interface LockListPresenter {
		void checkLogisticNumber(String logisticNumber);

		void start();
	}

	interface LockListView extends BaseView {
		void load();

		void navigateToLockList(LogisticModel logistic);
	}
}
