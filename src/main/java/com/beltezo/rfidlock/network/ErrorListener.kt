/*
 * Reports a Volley error to a ResponseCallback as failure with its localized message, or null.
 */
package com.beltezo.rfidlock.network

import com.android.volley.Response
import com.android.volley.VolleyError

class ErrorListener(private val callback: ResponseCallback<*>) : Response.ErrorListener {
    override fun onErrorResponse(error: VolleyError?) {
        callback.onFailure(error?.localizedMessage)
    }
}
