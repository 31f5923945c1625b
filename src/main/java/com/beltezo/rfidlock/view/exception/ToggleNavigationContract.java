package com.beltezo.rfidlock.view.exception;

import com.beltezo.rfidlock.BaseView;

/**
 * Navigation bar that switches on whether the view is embedded.
 */
public interface ToggleNavigationContract {
    interface ToggleNavigationView extends BaseView {
    }

    interface ToggleNavigationPresenter {
        void navigate(boolean isEmbedded);
    }
}
