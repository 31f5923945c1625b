/*
 * Loads the region list through RemoteApi and hands the result to the caller's callback.
 */
package com.beltezo.rfidlock.model

import com.beltezo.rfidlock.network.RemoteApi
import com.beltezo.rfidlock.network.ResponseCallback

class ServerListModel {
    fun loadAll(callback: ResponseCallback<String>) {
        RemoteApi.getRegions(callback)
    }

}
