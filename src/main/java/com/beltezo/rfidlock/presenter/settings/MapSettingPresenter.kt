/*
 * Decides which map provider is stored in settings and starts location tracking once one is set.
 * start shows the chooser dialog only when nothing is stored and Google Play services are
 * available. Otherwise it stores "amap" and starts the service directly, and setMap handles the
 * chooser's answer.
 */
package com.beltezo.rfidlock.presenter.settings

import android.content.Context
import android.text.TextUtils
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.beltezo.rfidlock.view.setting.MapContract
import com.beltezo.rfidlock.util.AppUtils

class MapSettingPresenter(private val context: Context, private val view: MapContract.MapView) : MapContract.MapPresenter {

    /**
     * With Play services present, index is ignored and an existing choice is kept. Without them, 0
     * stores "amap", 1 stores "googlemap" and any other index stores nothing, but the location
     * service starts in every case.
     */
    override fun setMap(index: Int, hasGooglePlayService: Boolean) {
        if (hasGooglePlayService) {
            val mapSetting = AppUtils.getMapSetting(context)
            // Falls back to AMap while no map has been chosen yet
            if (TextUtils.isEmpty(mapSetting)) {
                AppUtils.setMapSetting(context, "amap")
            }
        } else {
            when (index) {
                0 -> AppUtils.setMapSetting(context, "amap")
                1 -> AppUtils.setMapSetting(context, "googlemap")
            }
        }
        view.startLocationService()
    }

    override fun start() {
        view.load()
        // When a map is already stored, start only loads the view and triggers neither the dialog
        // nor the location service.
        var mapSetting = AppUtils.getMapSetting(context)
        if (TextUtils.isEmpty(mapSetting)) {
            val availability = GoogleApiAvailability.getInstance()
            val errorCode = availability.isGooglePlayServicesAvailable(context)
            if (errorCode == ConnectionResult.SUCCESS) {
                view.showSelectMapDialog()
            } else {
                mapSetting = "amap"
                AppUtils.setMapSetting(context, mapSetting)
                view.startLocationService()
            }
        }
    }
}
