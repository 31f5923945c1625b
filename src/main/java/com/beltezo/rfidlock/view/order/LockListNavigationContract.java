/*
 * Pairs an empty view with a presenter that navigates and passes on whether this is a retry.
 */
package com.beltezo.rfidlock.view.order;

import com.beltezo.rfidlock.BaseView;

public interface LockListNavigationContract {
    interface LockListNavigationView extends BaseView {
    }

    interface LockListNavigationPresenter {
        void navigate(boolean isRetry);
    }
}
