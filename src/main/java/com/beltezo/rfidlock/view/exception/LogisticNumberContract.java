/*
 * Pairs a view that loads and opens the lock list for a LogisticModel with a presenter that starts
 * and checks a logistic number.
 */
package com.beltezo.rfidlock.view.exception;

import com.beltezo.rfidlock.BaseView;
import com.beltezo.rfidlock.model.LogisticModel;

public interface LogisticNumberContract {
    interface LogisticNumberView extends BaseView {
        void load();

        void navigateToLockList(LogisticModel logisticModel);
    }

    interface LogisticNumberPresenter {
        void start();

        void checkLogisticNumber(String number);
    }
}
