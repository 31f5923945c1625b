/*
 * A presenter with a single argument-free navigate call, and an empty view.
 */
package com.beltezo.rfidlock.lock;

import com.beltezo.rfidlock.BaseView;

public interface NavigateContract {

	interface NavigatePresenter {
		void navigate();
	}

	interface NavigateView extends BaseView {
	}
}
