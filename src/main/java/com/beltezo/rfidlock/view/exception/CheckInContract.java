package com.beltezo.rfidlock.view.exception;

import com.beltezo.rfidlock.BaseView;
import com.beltezo.rfidlock.model.LockModel;

import java.util.ArrayList;

/**
 * Check-in screen that lists locks and tracks progress.
 */
public interface CheckInContract {
    interface CheckInView extends BaseView {
        void load(ArrayList<LockModel> locks);

        void showIsDoneDialog();

        void showDoneDialog();

        /**
         * Four counts shown together: total, ready, to do and rest.
         */
        void updateLockMessage(int total, int ready, int todo, int rest);

        void showLoading();

        void hideLoading();
    }

    interface CheckInPresenter {
        /**
         * isResume lets a returning screen be told apart from a first start.
         */
        void start(boolean isResume);

        void refresh(boolean isNewList);

        void doneCheckIn();
    }
}
