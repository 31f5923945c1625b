package com.beltezo.rfidlock.lock;

import com.beltezo.rfidlock.BaseView;

public interface RefreshContract {

	interface RefreshPresenter {
		/**
		 * Has the same signature as NavigateBooleanPresenter.navigate.
		 */
		void navigate(boolean isNeedUpload);
	}

	interface RefreshView extends BaseView {
	}
}
