/*
 * Tracks the device position through one of two location providers and hands out the latest fix on
 * request over local broadcasts. onCreate starts the chosen provider and registers a receiver for
 * the updateLocation action. The provider pushes fixes into onLocationChanged, which only stores
 * them. Each updateLocation broadcast then triggers a location broadcast carrying the stored
 * latitude, longitude and geo text, so clients must ask to receive a value. onDestroy stops
 * whichever provider exists and unregisters the receiver.
 */
package com.beltezo.rfidlock.service

import android.app.Service
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.IBinder
import android.support.v4.content.LocalBroadcastManager
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.beltezo.rfidlock.util.AppUtils
import com.beltezo.rfidlock.util.location.AmapLocationProvider
import com.beltezo.rfidlock.util.location.GoogleLocationProvider
import com.beltezo.rfidlock.util.location.LocationListener
import com.beltezo.rfidlock.util.location.LocationProvider

class LocationService : Service(), LocationListener {

    /**
     * Stays 0.0 until a first fix arrives; broadcastLocation reads a 0.0 coordinate as no fix yet.
     */
    private var latitude = 0.0
    private var longitude = 0.0
    private val receiver: LocationReceiver = LocationReceiver()
    /**
     * startLocating runs once and creates at most one of these, so onDestroy stops only the one
     * that is non-null.
     */
    private var amapLocator: LocationProvider? = null
    private var googleLocator: LocationProvider? = null
    private var geoLocation = ""
    private lateinit var localBroadcastManager: LocalBroadcastManager

    override fun onBind(intent: Intent?): IBinder? {
        return null
    }

    override fun onCreate() {
        super.onCreate()
        // Providers only store fixes, so starting them before localBroadcastManager is set is
        // harmless; that lateinit is first read when a request reaches the receiver.
        startLocating()
        val intentFilter = IntentFilter("com.beltezo.rfidlock.broadcast.updateLocation")
        localBroadcastManager = LocalBroadcastManager.getInstance(this)
        localBroadcastManager.registerReceiver(receiver, intentFilter)
    }

    override fun onDestroy() {
        super.onDestroy()
        amapLocator?.stopLocation()
        googleLocator?.stopLocation()
        localBroadcastManager.unregisterReceiver(receiver)
    }

    override fun onLocationChanged(latitude: Double, longitude: Double, geoLocation: String) {
        this.latitude = latitude
        this.longitude = longitude
        this.geoLocation = geoLocation
    }

    private fun startLocating() {
        // For example, "googlemap" becomes "amap" when Play services report anything but SUCCESS.
        // A value other than "amap" or "googlemap" starts no provider.
        val locationMethod: String = AppUtils.getMapSetting(this)
        var actualMethod = locationMethod
        // 检查设备是否支持 Google Play 服务，如果不支持默认使用高德地图
        val googleCheckResult: Int = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(this)
        if (googleCheckResult != ConnectionResult.SUCCESS) {
            actualMethod = "amap"
        }

        if (actualMethod == "amap") {
            startAmapLocation()
        } else if (actualMethod == "googlemap") {
            startGoogleLocation()
        }
    }

    private fun startAmapLocation() {
        amapLocator = AmapLocationProvider(this)
        amapLocator!!.setOnLocationChangedListener(this)
        // Detaching the other provider's listener lets fixes from only one source reach
        // onLocationChanged.
        googleLocator?.setOnLocationChangedListener(null)
        amapLocator!!.startLocation()
    }

    private fun startGoogleLocation() {
        googleLocator = GoogleLocationProvider(this)
        googleLocator!!.setOnLocationChangedListener(this)
        amapLocator?.setOnLocationChangedListener(null)
        googleLocator!!.startLocation()
    }

    private fun broadcastLocation() {
        // Either coordinate at 0.0 means nothing is stored yet, so the request gets no reply
        // instead of zeros.
        if (latitude == 0.0 || longitude == 0.0) {
            return
        }
        val intent: Intent = Intent("com.beltezo.rfidlock.broadcast.location")
        intent.putExtra("latitude", latitude)
        intent.putExtra("longitude", longitude)
        intent.putExtra("geo_location", geoLocation)
        localBroadcastManager.sendBroadcast(intent)
    }

    /**
     * Inner so onReceive can reach the stored fix; the incoming intent is ignored, and any
     * updateLocation broadcast triggers a reply.
     */
    internal inner class LocationReceiver : BroadcastReceiver() {

        override fun onReceive(context: Context?, intent: Intent?) {
            broadcastLocation()
        }
    }
}
