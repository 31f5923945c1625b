/*
 * Pairs a lock-check view with a presenter that checks a lock by type, number and RFID. On moving
 * on, the view opens the exception content and carries both a LogisticModel and an UploadModel.
 */
package com.beltezo.rfidlock.view.exception;

import com.beltezo.rfidlock.BaseView;
import com.beltezo.rfidlock.model.LogisticModel;
import com.beltezo.rfidlock.model.UploadModel;
import com.beltezo.rfidlock.types.LockType;

public interface LockCheckContract {
    interface LockCheckView extends BaseView {
        void navigateToExceptionContent(LogisticModel logisticModel, UploadModel uploadModel);
    }

    interface LockCheckPresenter {
        /**
         * Lock type, number and RFID are all checked together.
         */
        void checkLockNumber(LockType lockType, String number, String rfid);
    }
}
