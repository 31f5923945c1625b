package com.beltezo.rfidlock.view.order;

import com.beltezo.rfidlock.BaseView;

/**
 * A view that only shows messages.
 */
public interface MessageContract {
    interface MessageView extends BaseView {
        @Override
        void showMessage(int desc);
    }
}
