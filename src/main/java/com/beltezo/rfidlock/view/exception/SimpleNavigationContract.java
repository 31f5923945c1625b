/*
 * Pairs an empty view with a presenter whose navigate takes no arguments.
 */
package com.beltezo.rfidlock.view.exception;

import com.beltezo.rfidlock.BaseView;

public interface SimpleNavigationContract {
    interface SimpleNavigationView extends BaseView {
    }

    interface SimpleNavigationPresenter {
        void navigate();
    }
}
