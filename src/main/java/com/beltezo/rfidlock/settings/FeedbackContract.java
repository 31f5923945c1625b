/*
 * The presenter starts and submits a name, phone, email and advice; the view loads and shows a
 * submit-success dialog.
 */
package com.beltezo.rfidlock.settings;

import com.beltezo.rfidlock.BaseView;

public interface FeedbackContract {

	interface FeedbackPresenter {
		void start();

		void submitFeedback(String name, String phone, String email, String
				advice);
	}

	interface FeedbackView extends BaseView {
		void load();

		void showSubmitSuccessDialog();
	}
}
