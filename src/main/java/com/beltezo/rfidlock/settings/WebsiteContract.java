/*
 * The presenter starts, places a call and opens the website; the view loads a url and sets the
 * website url and phone number.
 */
package com.beltezo.rfidlock.settings;

import com.beltezo.rfidlock.BaseView;

public interface WebsiteContract {

	interface WebsitePresenter {
		void start();

		void call();

		void navigateToWebsite();
	}

	interface WebsiteView extends BaseView {
		void load(String url);

		void setWebSiteUrl(String url);

		void setPhoneNumber(String phoneNumber);
	}
}
