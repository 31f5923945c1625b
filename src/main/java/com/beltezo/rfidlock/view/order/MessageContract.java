package com.beltezo.rfidlock.view.order;

import com.beltezo.rfidlock.BaseView;

/**
 * Named a presenter, but it is a view that only shows messages.
 */
public interface MessageContract {
    interface MessagePresenter extends BaseView {
        @Override
        void showMessage(int desc);
    }
}
