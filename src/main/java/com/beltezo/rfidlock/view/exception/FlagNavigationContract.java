package com.beltezo.rfidlock.view.exception;

import com.beltezo.rfidlock.BaseView;

/**
 * Navigation bar that passes on the retry flag.
 */
public interface FlagNavigationContract {
    interface FlagNavigationView extends BaseView {
    }

    interface FlagNavigationPresenter {
        void navigate(boolean isRetry);
    }
}
