package com.beltezo.rfidlock.view.exception;

import android.widget.ImageView;

import com.beltezo.rfidlock.BaseView;
import com.beltezo.rfidlock.RFIDApplication;

/**
 * Progress bar with three step lines: logistic, lock count and check-in.
 */
public interface ImageNavigationContract {
    interface ImageNavigationView extends BaseView {
    }

    interface ImageNavigationPresenter {

        void navigate(boolean isStart, RFIDApplication application, ImageView logisticLine, ImageView lockCoundLine, ImageView checkInLine);
    }
}
