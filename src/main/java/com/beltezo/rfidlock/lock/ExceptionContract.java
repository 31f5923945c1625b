/*
 * The presenter starts and checks an exception string; the view loads and navigates to get a
 * location for a seal number.
 */
package com.beltezo.rfidlock.lock;

import com.beltezo.rfidlock.BaseView;

public interface ExceptionContract {

	interface ExceptionPresenter {
		void start();

		void checkException(String exception);
	}

	interface ExceptionView extends BaseView {
		void load();

		void navigateToGetLocation(String sealNumber);
	}
}
