/*
 * Pairs the finish view of the exception flow with a presenter that checks a lock by type, number
 * and RFID, uploads the exception, and then starts a new round or continues. The view shows a
 * finish dialog and loading, starts a count, and returns to the lock list with a LogisticModel.
 */
package com.beltezo.rfidlock.view.exception;

import com.beltezo.rfidlock.BaseView;
import com.beltezo.rfidlock.model.LogisticModel;
import com.beltezo.rfidlock.types.LockType;

public interface FinishContract {
    interface FinishView extends BaseView {
        void showFinishDialog(boolean finish, boolean cancel);

        void navigateToLockListView(LogisticModel logisticModel);

        void showLoading();

        void startCount();

        void hideLoading();
    }

    interface FinishPresenter {
        /**
         * Same check as the lock check step, here taking the lock RFID.
         */
        void checkLockNumber(LockType lockType, String number, String rfid);

        void uploadException();

        void startNewRound();

        void continueProcess();
    }
}
