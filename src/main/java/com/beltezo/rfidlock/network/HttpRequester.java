/*
 * GET and parameter-map POST requests whose string responses arrive through callbacks.
 */
package com.beltezo.rfidlock.network;

import java.util.Map;

public interface HttpRequester {

	void get(String url, ResponseCallback<String> callback);

	void post(String url, Map<String, String> params, ResponseCallback<String> callback);
}
