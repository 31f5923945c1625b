/*
 * Pairs an upload-success view, which activates a button, shows messages and a success dialog,
 * with a presenter that uploads.
 */
package com.beltezo.rfidlock.view.order;

import com.beltezo.rfidlock.BaseView;

public interface UploadSuccessContract {

    interface UploadSuccessView extends BaseView {
        void activeButton();

        @Override
        void showMessage(int desc);

        void showUploadSuccessDialog();
    }

    interface UploadSuccessPresenter {
        void uploadMessage();
    }
}
