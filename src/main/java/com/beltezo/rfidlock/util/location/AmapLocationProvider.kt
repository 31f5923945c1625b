/*
 * Adapts the AMap location client to LocationProvider. startLocation checks for a location
 * permission, then sets up a client that reports to this object every 2000 ms. onLocationChanged
 * drops failed fixes, builds an address string and passes the coordinates and address to the
 * registered LocationListener. The listener can be set or replaced at any time, and fixes that
 * arrive while it is null are discarded.
 */
package com.beltezo.rfidlock.util.location

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.support.v4.content.ContextCompat
import com.amap.api.location.AMapLocation
import com.amap.api.location.AMapLocationClient
import com.amap.api.location.AMapLocationClientOption
import com.amap.api.location.AMapLocationListener

class AmapLocationProvider(val context: Context)
    : AMapLocationListener, LocationProvider {

    private var client: AMapLocationClient? = null
    private var clientOption: AMapLocationClientOption? = null
    /**
     * Nullable; set only through setOnLocationChangedListener and read on each fix.
     */
    private var listener: LocationListener? = null;

    override fun onLocationChanged(location: AMapLocation?) {
        // An errorCode of 0 marks a usable fix; a null location or a nonzero code is ignored and
        // nothing is reported.
        if (null != location && 0 == location.errorCode) {
            val addressBuilder = StringBuilder()
            // Fixes whose locationType is 0 are dropped and never reach the listener.
            if (0 != location.locationType) {
                // The parts are joined with no separators, country first and street number last; a
                // null part is appended as the text "null" by StringBuilder.
                addressBuilder.append(location.country).append(location.province)
                addressBuilder.append(location.city).append(location.district).append(location.street).append(location.streetNum)

                listener?.onLocationChanged(location.latitude, location.longitude, addressBuilder.toString())
            }
        }
    }

    override fun setOnLocationChangedListener(listener: LocationListener?) {
        this.listener = listener
    }

    override fun startLocation() {
        if(PackageManager.PERMISSION_GRANTED == ContextCompat.checkSelfPermission(context,
                Manifest.permission.ACCESS_COARSE_LOCATION) ||
                PackageManager.PERMISSION_GRANTED == ContextCompat.checkSelfPermission(context,
                        Manifest.permission.ACCESS_FINE_LOCATION)) {

            // Each call stops the previous client, then builds a fresh client and option.
            client?.stopLocation()
            client = AMapLocationClient(this.context)
            clientOption = AMapLocationClientOption()

            client?.setLocationListener(this)
            // Mock locations are turned off for this client.
            clientOption?.isMockEnable = false
            clientOption?.locationMode = AMapLocationClientOption.AMapLocationMode.Hight_Accuracy
            // Interval in milliseconds between location requests, so about one fix every two
            // seconds.
            clientOption?.interval = 2000
            client?.setLocationOption(clientOption)
            client?.startLocation()
        }
    }

    /**
     * Uses the same permission test as startLocation; without either permission the running client
     * is left alone.
     */
    override fun stopLocation() {
        if(PackageManager.PERMISSION_GRANTED == ContextCompat.checkSelfPermission(context,
                Manifest.permission.ACCESS_COARSE_LOCATION) ||
                PackageManager.PERMISSION_GRANTED == ContextCompat.checkSelfPermission(context,
                        Manifest.permission.ACCESS_FINE_LOCATION)) {

            client?.stopLocation()
        }
    }
}
