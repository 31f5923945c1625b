package com.beltezo.rfidlock.view.exception;

import com.beltezo.rfidlock.BaseView;

/**
 * Navigation bar that passes on whether this is a retry.
 */
public interface ToggleNavigationContract {
    interface ToggleNavigationView extends BaseView {
    }

    interface ToggleNavigationPresenter {
        void navigate(boolean isRetry);
    }
}
