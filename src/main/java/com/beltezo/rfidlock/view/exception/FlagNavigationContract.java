package com.beltezo.rfidlock.view.exception;

import com.beltezo.rfidlock.BaseView;

/**
 * Navigation bar that switches on a flag.
 */
public interface FlagNavigationContract {
    interface FlagNavigationView extends BaseView {
    }

    interface FlagNavigationPresenter {
        void navigate(boolean isFlag);
    }
}
