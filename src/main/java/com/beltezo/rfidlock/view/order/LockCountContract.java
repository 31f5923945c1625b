package com.beltezo.rfidlock.view.order;

import com.beltezo.rfidlock.BaseView;
import com.beltezo.rfidlock.types.LockType;

/**
 * Lock counting step of the order flow.
 */
public interface LockCountContract {
    interface LockCountView extends BaseView {
        void startCount();

        void showLoading();

        void hideLoading();
    }

    interface LockCountPresenter {
        /**
         * The third argument is the RFID read from the lock.
         */
        void checkLockNumber(LockType lockType, String number, String rfid);
    }
}
