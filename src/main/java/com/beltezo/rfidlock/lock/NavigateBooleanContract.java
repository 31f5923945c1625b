package com.beltezo.rfidlock.lock;

import com.beltezo.rfidlock.BaseView;

public interface NavigateBooleanContract {

	interface NavigateBooleanPresenter {
		/**
		 * The flag tells the presenter whether this is a retry.
		 */
		void navigate(boolean isRetry);
	}

	interface NavigateBooleanView extends BaseView {
	}
}
