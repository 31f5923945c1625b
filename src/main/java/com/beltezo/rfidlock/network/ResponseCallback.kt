/*
 * Result callback for requests; the failure code defaults to -1 when omitted.
 */
package com.beltezo.rfidlock.network

interface ResponseCallback<in T> {
    fun onSuccess(data: T)
    fun onFailure(message: String?, code: Int=-1)
}
