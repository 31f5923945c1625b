/*
 * A presenter whose navigate call takes an isRetry flag, and an empty view.
 */
package com.beltezo.rfidlock.lock;

import com.beltezo.rfidlock.BaseView;

public interface RefreshContract {

	interface RefreshPresenter {
		void navigate(boolean isRetry);
	}

	interface RefreshView extends BaseView {
	}
}
