/*
 * Implements HttpRequester on Volley by building a StringRequest for each call and adding it to
 * the application's shared request queue. The URL is logged for every call, and for POST each
 * parameter is logged too. Success listeners pass the raw response body to onSuccess, and error
 * listeners pass the error's localized message to onFailure.
 */
package com.beltezo.rfidlock.network

import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.VolleyError
import com.android.volley.toolbox.StringRequest
import com.beltezo.rfidlock.RFIDApplication
import com.beltezo.rfidlock.util.LogUtils

/**
 * DESC ：Volley Http Client
 */
object VolleyHttpClient : HttpRequester {

    override fun get(url: String, callback: ResponseCallback<String>?) {
        LogUtils.d("url-->$url")
        // GET sends no body, so a plain StringRequest is enough here.
        val stringRequest = StringRequest(Request.Method.GET, url, SuccessListener(callback), ErrorListener(callback))
        RFIDApplication.addToQueue(stringRequest)
    }

    override fun post(url: String, map: Map<String, String>, callback: ResponseCallback<String>?) {
        LogUtils.d("url-->$url")
        LogUtils.d("-------------Param-------------")
        // Parameter values, including any credentials, are written to the log as plain text.
        for ((key, value) in map.entries) {
            LogUtils.d("$key-->$value")
        }
        LogUtils.d("-------------Param-------------")

        // A ParamStringRequest is needed so that Volley takes the map as the POST form body; the
        // URL is passed both to the subclass and to StringRequest.
        val stringRequest = ParamStringRequest(map, url, callback, Request.Method.POST, url, PostSuccessListener(callback), PostErrorListener(callback))
        RFIDApplication.addToQueue(stringRequest)
    }

    private class PostSuccessListener(private val callback: ResponseCallback<String>?) : Response.Listener<String> {
        override fun onResponse(response: String) {
            LogUtils.d("response-->$response")

            callback?.onSuccess(response)
        }
    }

    private class PostErrorListener(private val callback: ResponseCallback<String>?) : Response.ErrorListener {
        override fun onErrorResponse(error: VolleyError?) {
            val errorMsg = error?.localizedMessage
            // The message is null when the error carries none, and no HTTP status code is
            // forwarded.
            callback?.onFailure(errorMsg)
        }
    }

    private class ParamStringRequest(private val params: Map<String, String>,
                                     private val url: String,
                                     private val callback: ResponseCallback<String>?,
                                     method: Int, url1: String,
                                     listener: Response.Listener<String>,
                                     errorListener: Response.ErrorListener) : StringRequest(method, url1, listener, errorListener) {

        /**
         * Volley calls this while building the POST body and form-urlencodes the returned map.
         */
        override fun getParams(): Map<String, String> {
            return params
        }
    }

    private class SuccessListener(private val callback: ResponseCallback<String>?) : Response.Listener<String> {
        override fun onResponse(response: String) {
            LogUtils.d("response-->$response")

            callback?.onSuccess(response)
        }
    }

    private class ErrorListener(private val callback: ResponseCallback<String>?) : Response.ErrorListener {
        override fun onErrorResponse(error: VolleyError?) {
            val errorMsg = error?.localizedMessage
            // Same as the POST path: only the localized message is forwarded, and it may be null.
            callback?.onFailure(errorMsg)
        }
    }

}
