package com.beltezo.rfidlock.view.exception;

import com.beltezo.rfidlock.BaseView;

/**
 * A view that adds nothing to BaseView.
 */
public interface LogisticBaseContract {
    interface LogisticBaseView extends BaseView {
    }
}
