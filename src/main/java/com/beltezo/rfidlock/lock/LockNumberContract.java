package com.beltezo.rfidlock.lock;

import com.beltezo.rfidlock.BaseView;
import com.beltezo.rfidlock.model.LogisticModel;
import com.beltezo.rfidlock.model.UploadModel;
import com.beltezo.rfidlock.types.LockType;

public interface LockNumberContract {

	interface LockNumberPresenter {
		/**
		 * The lock type, seal number and RFID together identify the lock being checked.
		 */
		void checkLockNumber(LockType lockType, String sealNumber, String rfid);
	}

	interface LockNumberView extends BaseView {
		/**
		 * The second argument is the upload built from the lock, marked as an exception.
		 */
		void navigateToExceptionContent(LogisticModel logistic, UploadModel
				uploadModel);
	}
}
