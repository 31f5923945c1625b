package com.beltezo.rfidlock.view.order;

import com.beltezo.rfidlock.BaseView;

/**
 * Navigation to the next screen, telling it whether this is a retry.
 */
public interface LockListNavContract {
    interface LockListNavView extends BaseView {
    }

    interface LockListNavPresenter {
        void navigate(boolean isRetry);
    }
}
