package com.beltezo.rfidlock.lock;

import android.widget.ImageView;

import com.beltezo.rfidlock.BaseView;
import com.beltezo.rfidlock.RFIDApplication;

public interface ImageNavigateContract {

	interface ImageNavigatePresenter {
		/**
		 * The three photo views are passed on so their pictures reach the next screen.
		 */
		void navigate(boolean isRetry, RFIDApplication application,
					  ImageView ivOne, ImageView ivTwo,
					  ImageView ivThree);
	}

	interface ImageNavigateView extends BaseView {
	}
}
