/*
 * Pairs a view that shows an upload-success dialog, activates a button and opens the lock list
 * with a presenter that uploads.
 */
package com.beltezo.rfidlock.view.exception;

import com.beltezo.rfidlock.BaseView;

public interface UploadExceptionContract {
    interface UploadExceptionView extends BaseView {
        void showUploadExceptionSuccessDialog();

        void navigateToLockList();

        void activeButton();
    }

    interface UploadExceptionPresenter {
        void uploadMessage();
    }
}
