/*
 * Sends form-parameter POST requests through the shared request manager and turns each JSON reply
 * into a typed result for a ResponseCallback. Each request method wraps the caller's callback in a
 * listener that holds the Context and the callback. When a reply arrives, the listener reads the
 * "code" and "error" fields. On code 0 it extracts "data" as a list, a plain string or an object
 * of the given class, and passes it to onSuccess. A nonzero code goes to onFailure with a
 * localized message from getErrorMessage plus the code, while parse exceptions and transport
 * failures both report the generic server_response_timeout string.
 */
package com.beltezo.rfidlock.network

import android.content.Context
import android.text.TextUtils
import com.alibaba.fastjson.JSON
import com.beltezo.rfidlock.R
import com.beltezo.rfidlock.model.ResultModel
import com.beltezo.rfidlock.util.JsonUtils

object ApiClient {

    /**
     * Fetched once, when this object is first used, and shared by every request below.
     */
    private val requestManager = RequestManager.instance.requestManager


    /**
     * 網路請求回來的是JSON Array格式
     */
    fun <T> requestArray(
            context: Context,
            url: String,
            map: Map<String, String>,
            callback: ResponseCallback<ArrayList<T>>?,
            clazz: Class<T>) {
        // The cast lets the listener hand back an untyped list; the element type travels at
        // runtime as clazz instead.
        requestManager.post(url, map, ArrayResponseListener(clazz, context, callback as ResponseCallback<Any?>?))
    }

    /**
     * Unwraps a reply whose "data" is a JSON array and converts each element to clazz.
     */
    class ArrayResponseListener(private val clazz: Class<*>,
                                private val context: Context,
                                private val callback: ResponseCallback<Any?>?) : ResponseCallback<String> {

        override fun onSuccess(response: String) {
            // data stays null unless the reply's code is 0.
            val resultModel = ResultModel<ArrayList<*>?>()
            try {
                val responseObject = JSON.parseObject(response)
                // getIntValue yields 0 when "code" is missing, so a reply without a code counts as
                // success.
                resultModel.code = responseObject.getIntValue("code")
                resultModel.error = responseObject.getString("error")

                if (resultModel.code == 0) {
                    resultModel.data = JsonUtils.parseArray(responseObject.getString("data"), clazz)
                }
            } catch (e: Exception) {
                // Malformed JSON and a "data" value that does not fit clazz both land here and are
                // reported with the generic timeout text, not the parse error; the return stops
                // the code check below from also calling back.
                callback?.onFailure(context.getString(R.string.server_response_timeout))
                return
            }

            // Delivery sits outside the try, so an exception thrown by the caller's own onSuccess
            // is not turned into a second, failure callback.
            if (resultModel.code == 0) {
                callback?.onSuccess(resultModel.data)
            } else {
                callback?.onFailure(getErrorMessage(context, resultModel), resultModel.code)
            }
        }

        override fun onFailure(message: String?, statusCode: Int) {
            // The transport message and status code are dropped, so the caller only ever sees the
            // generic text for network errors.
            callback?.onFailure(context.getString(R.string.server_response_timeout))
        }
    }


    /**
     * 網路請求回來的是JSON Object格式
     */
    fun requestObject(context: Context, url: String, map: Map<String, String>, callback: ResponseCallback<String>?) {
        // Use this overload when the caller only needs "data" as a raw string.
        requestManager.post(url, map, StringResponseListener(context, callback as ResponseCallback<Any?>?))
    }

    /**
     * Unwraps a reply whose "data" is passed on as a string without further parsing.
     */
    private class StringResponseListener(private val context: Context,
                                         private val callback: ResponseCallback<Any?>?) : ResponseCallback<String> {

        override fun onSuccess(response: String) {
            val resultModel = ResultModel<String?>()
            try {
                val responseObject = JSON.parseObject(response)
                resultModel.code = responseObject.getIntValue("code")
                resultModel.error = responseObject.getString("error")

                if (resultModel.code == 0) {
                    resultModel.data = responseObject.getString("data")
                    // A missing or empty "data" becomes "ok", so success always carries a
                    // non-empty string; for example, {"code":0} gives onSuccess("ok").
                    if (TextUtils.isEmpty(resultModel.data)) {
                        resultModel.data = "ok"
                    }
                }
            } catch (e: Exception) {
                callback?.onFailure(context.getString(R.string.server_response_timeout))
                return
            }

            if (resultModel.code == 0) {
                callback?.onSuccess(resultModel.data)
            } else {
                callback?.onFailure(getErrorMessage(context, resultModel), resultModel.code)
            }
        }

        override fun onFailure(message: String?, statusCode: Int) {
            callback?.onFailure(context.getString(R.string.server_response_timeout))
        }
    }


    /**
     * With clazz left null, a successful reply calls onSuccess(null), which suits calls where only
     * success or failure matters.
     */
    fun <T> requestObject(context: Context, url: String, map: Map<String, String>, callback: ResponseCallback<T>?, clazz: Class<T>? = null) {
        requestManager.post(url, map, ObjectResponseListener(clazz, context, callback as ResponseCallback<Any?>?))
    }

    private class ObjectResponseListener(private val clazz: Class<*>?,
                                         private val context: Context,
                                         private val callback: ResponseCallback<Any?>?) : ResponseCallback<String> {

        override fun onSuccess(response: String) {
            val resultModel = ResultModel<Any?>()
            try {
                val responseObject = JSON.parseObject(response)
                resultModel.code = responseObject.getIntValue("code")
                resultModel.error = responseObject.getString("error")

                if (resultModel.code == 0) {
                    // Without a class nothing is parsed and data stays null.
                    if (clazz != null) {
                        resultModel.data = JsonUtils.parseObject(responseObject.getString("data"), clazz)
                    }
                }
            } catch (e: Exception) {
                callback?.onFailure(context.getString(R.string.server_response_timeout))
                return
            }

            if (resultModel.code == 0) {
                callback?.onSuccess(resultModel.data)
            } else {
                callback?.onFailure(getErrorMessage(context, resultModel), resultModel.code)
            }
        }

        override fun onFailure(message: String?, statusCode: Int) {
            callback?.onFailure(context.getString(R.string.server_response_timeout))
        }
    }


    /**
     * Maps each listed server code to its string resource; any other nonzero code gets the code in
     * brackets followed by the default text.
     */
    private fun <T> getErrorMessage(context: Context, resultModel: ResultModel<T>): String {
        val errorMessage: String
        when (resultModel.code) {
            1001 -> errorMessage = context.getString(R.string.code_1001)
            1002 -> errorMessage = context.getString(R.string.code_1002)

            1101 -> errorMessage = context.getString(R.string.code_1101)
            1102 -> errorMessage = context.getString(R.string.code_1102)
            1103 -> errorMessage = context.getString(R.string.code_1103)
            1104 -> errorMessage = context.getString(R.string.code_1104)
            1105 -> errorMessage = context.getString(R.string.code_1105)
            1106 -> errorMessage = context.getString(R.string.code_1106)
            1107 -> errorMessage = context.getString(R.string.code_1107)
            1108 -> errorMessage = context.getString(R.string.code_1108)
            1109 -> errorMessage = context.getString(R.string.code_1109)
            1110 -> errorMessage = context.getString(R.string.code_1110)
            1111 -> errorMessage = context.getString(R.string.code_1111)
            1112 -> errorMessage = context.getString(R.string.code_1112)
            1113 -> errorMessage = context.getString(R.string.code_1113)
            1114 -> errorMessage = context.getString(R.string.code_1114)
            1115 -> errorMessage = context.getString(R.string.code_1115)
            1116 -> errorMessage = context.getString(R.string.code_1116)
            1117 -> errorMessage = context.getString(R.string.code_1117)
            1118 -> errorMessage = context.getString(R.string.code_1118)

            1201 -> errorMessage = context.getString(R.string.code_1201)
            1202 -> errorMessage = context.getString(R.string.code_1202)
            1203 -> errorMessage = context.getString(R.string.code_1203)

            1301 -> errorMessage = context.getString(R.string.code_1301)
            1302 -> errorMessage = context.getString(R.string.code_1302)

            else -> {
                // For example, code 42 gives "[42] " followed by the code_default string.
                errorMessage = "[" + resultModel.code + "] " + context.getString(R.string.code_default)
            }
        }

        return errorMessage
    }


}
