package com.beltezo.rfidlock.view.exception;

import android.widget.ImageView;

import com.beltezo.rfidlock.BaseView;
import com.beltezo.rfidlock.RFIDApplication;

/**
 * Leaves the photo step of the check flow, handing on the three photo views.
 */
public interface ImageNavigationContract {
    interface ImageNavigationView extends BaseView {
    }

    interface ImageNavigationPresenter {

        void navigate(boolean isRetry, RFIDApplication application, ImageView ivOne, ImageView ivTwo, ImageView ivThree);
    }
}
