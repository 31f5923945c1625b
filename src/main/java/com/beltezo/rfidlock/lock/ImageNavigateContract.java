package com.beltezo.rfidlock.lock;

import android.widget.ImageView;

import com.beltezo.rfidlock.BaseView;
import com.beltezo.rfidlock.RFIDApplication;

public interface ImageNavigateContract {

	interface ImageNavigatePresenter {
		/**
		 * The three ImageViews are passed in so the presenter can update them directly.
		 */
		void navigate(boolean isNeedUpload, RFIDApplication application,
					  ImageView unloadSealed, ImageView exceptionReported,
					  ImageView rfidWriteFinished);
	}

	interface ImageNavigateView extends BaseView {
	}
}
