package com.beltezo.rfidlock.view.order;

import android.widget.ImageView;

import com.beltezo.rfidlock.BaseView;
import com.beltezo.rfidlock.RFIDApplication;

/**
 * Leaves the photo step of the order flow, handing on the three photo views.
 */
public interface ImageLockNavContract {
    interface ImageLockNavView extends BaseView {
    }

    interface ImageLockNavPresenter {

        void navigate(boolean isRetry, RFIDApplication application, ImageView ivOne, ImageView ivTwo, ImageView ivThree);
    }
}
