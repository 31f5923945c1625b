package com.beltezo.rfidlock.view.exception;

import com.beltezo.rfidlock.BaseView;

/**
 * Named a presenter but extends BaseView, so it is implemented as a view.
 */
public interface LogisticBaseContract {
    interface LogisticBasePresenter extends BaseView {
    }
}
