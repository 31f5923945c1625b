package com.beltezo.rfidlock.lock;

import com.beltezo.rfidlock.BaseView;

public interface NavigateBooleanContract {

	interface NavigateBooleanPresenter {
		/**
		 * The flag tells the presenter whether upload is needed before moving on.
		 */
		void navigate(boolean isNeedUpload);
	}

	interface NavigateBooleanView extends BaseView {
	}
}
