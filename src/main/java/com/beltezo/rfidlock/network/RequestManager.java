/*
 * An eager singleton whose getter hands out the Volley client instance as the requester.
 */
package com.beltezo.rfidlock.network;

public final class RequestManager {

	public static final RequestManager instance = new RequestManager();

	private RequestManager() {

	}

	public final HttpRequester getRequestManager() {
		return VolleyHttpClient.INSTANCE;
	}
}
