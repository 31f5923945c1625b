/*
 * The presenter starts, refreshes and completes unsealing; the view shows the lock list, lock
 * counts, a loading state and two dialogs.
 */
package com.beltezo.rfidlock.lock;

import com.beltezo.rfidlock.BaseView;
import com.beltezo.rfidlock.model.LockModel;

import java.util.ArrayList;

public interface UnsealContract {

	interface UnsealPresenter {
		void start(boolean isClearLockMessage);

		void refresh(boolean isNavigateBack);

		void doneUnSeal();
	}

	interface UnsealView extends BaseView {
		void load(ArrayList<LockModel> lockModels);

		/**
		 * Takes elecLocks and elecTotal, then ordinaryLocks and ordinaryTotal, in that order.
		 */
		void updateLockMessage(int elecLocks, int elecTotal, int ordinaryLocks,
							   int ordinaryTotal);

		void showLoading();

		void hideLoading();

		void showDoneDialog();

		void showIsDoneDialog();
	}
}
