/*
 * Forwards a Bitmap delivered by a Volley request to a ResponseCallback as success.
 */
package com.beltezo.rfidlock.network

import android.graphics.Bitmap
import com.android.volley.Response

class BitmapListener(private val callback: ResponseCallback<Bitmap>) : Response.Listener<Bitmap> {
    override fun onResponse(response: Bitmap) {
        callback.onSuccess(response)
    }
}
