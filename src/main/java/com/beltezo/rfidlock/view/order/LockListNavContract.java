package com.beltezo.rfidlock.view.order;

import com.beltezo.rfidlock.BaseView;

/**
 * Navigation that switches between the lock list and another screen.
 */
public interface LockListNavContract {
    interface LockListNavView extends BaseView {
    }

    interface LockListNavPresenter {
        void navigate(boolean isLockList);
    }
}
