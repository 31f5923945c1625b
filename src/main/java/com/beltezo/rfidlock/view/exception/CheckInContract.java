/*
 * Pairs a check-in view with a presenter that starts, refreshes and completes check-in. The view
 * loads a list of LockModel, shows a confirm dialog and a done dialog, toggles loading and shows
 * four upload counts. Both start and refresh take a flag, so callers must say whether it is a
 * resume and whether the list is new.
 */
package com.beltezo.rfidlock.view.exception;

import com.beltezo.rfidlock.BaseView;
import com.beltezo.rfidlock.model.LockModel;

import java.util.ArrayList;

public interface CheckInContract {
    interface CheckInView extends BaseView {
        void load(ArrayList<LockModel> locks);

        void showIsDoneDialog();

        void showDoneDialog();

        /**
         * Four counts shown together: electronic uploaded and total, ordinary uploaded and total.
         */
        void updateLockMessage(int elecLocks, int elecTotal, int ordinaryLocks, int ordinaryTotal);

        void showLoading();

        void hideLoading();
    }

    interface CheckInPresenter {
        void start(boolean isResume);

        void refresh(boolean isNewList);

        void doneCheckIn();
    }
}
