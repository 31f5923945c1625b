/*
 * The presenter uploads a message; the view enables its button, shows an exception-upload success
 * dialog, or navigates to the lock list.
 */
package com.beltezo.rfidlock.lock;

import com.beltezo.rfidlock.BaseView;

public interface UploadContract {

	interface UploadPresenter {
		void uploadMessage();
	}

	interface UploadView extends BaseView {
		void activeButton();

		void showUploadExceptionSuccessDialog();

		void navigateToLockList();
	}
}
