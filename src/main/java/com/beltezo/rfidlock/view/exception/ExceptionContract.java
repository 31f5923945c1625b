package com.beltezo.rfidlock.view.exception;

import com.beltezo.rfidlock.BaseView;

/**
 * Entry screen of the exception flow.
 */
public interface ExceptionContract {
    interface ExceptionView extends BaseView {
        void load();

        void navigateToGetLocation(String code);
    }

    interface ExceptionPresenter {
        void start();

        /**
         * The exception text is checked before navigateToGetLocation is called with a code.
         */
        void checkException(String exception);
    }
}
