/*
 * A view-only contract for finishing: a loading state, starting a count, a finish dialog and
 * navigation to the lock list with a logistic.
 */
package com.beltezo.rfidlock.lock;

import com.beltezo.rfidlock.BaseView;
import com.beltezo.rfidlock.model.LogisticModel;

public interface FinishContract {

	interface FinishView extends BaseView {
		void showLoading();

		void hideLoading();

		void startCount();

		void showFinishDialog();

		void navigateToLockListView(LogisticModel logistic);
	}
}
