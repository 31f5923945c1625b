package com.beltezo.rfidlock.view.order;

import android.widget.ImageView;

import com.beltezo.rfidlock.BaseView;
import com.beltezo.rfidlock.RFIDApplication;

/**
 * Progress bar for the order flow, driven by whether RF is connected.
 */
public interface ImageLockNavContract {
    interface ImageLockNavView extends BaseView {
    }

    interface ImageLockNavPresenter {

        void navigate(boolean isRFConnected, RFIDApplication application, ImageView logisticLine, ImageView lockCoundLine, ImageView checkInLine);
    }
}
