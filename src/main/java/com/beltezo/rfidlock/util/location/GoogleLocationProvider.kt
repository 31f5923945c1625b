/*
 * Provides fixes through Google Play services fused location. startLocation builds and connects a
 * GoogleApiClient. onConnected then asks for updates every 2000 ms, and no more often than every
 * 500 ms. Each fix reaches onLocationChanged, which starts a background thread to reverse-geocode
 * it into comma-joined address lines. The thread posts the location and address to handler, which
 * calls the listener on the handler's thread. Because Handler() binds to the looper of the
 * constructing thread, the provider must be created on a thread that has a Looper.
 */
package com.beltezo.rfidlock.util.location

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.location.Geocoder
import android.location.Location
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.support.v4.content.ContextCompat
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.google.android.gms.common.api.GoogleApiClient
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationServices

class GoogleLocationProvider(val context: Context)
    : GoogleApiClient.ConnectionCallbacks, com.google.android.gms.location.LocationListener, LocationProvider{

    private var apiClient: GoogleApiClient? = null
    private var listener: LocationListener? = null
    /**
     * Receives geocoding results from worker threads and delivers them on the thread that created
     * this provider.
     */
    val handler = object : Handler(){
        override fun handleMessage(msg: Message?) {
            // Each message carries the fix it was geocoded for, so the address stays with its
            // coordinates.
            val fix = msg?.obj as Pair<*, *>
            // The casts rely on the message object being the Pair(Location, String) posted below;
            // any other object would throw here.
            val location = fix.first as Location
            listener?.onLocationChanged(location.latitude, location.longitude, fix.second as String)
        }
    }

    /**
     * Runs once connect succeeds; this is the only place updates are requested.
     */
    override fun onConnected(bundle: Bundle?) {
        val request = LocationRequest.create()
                .setInterval(2000)
                .setFastestInterval(500)
                .setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY)

        apiClient?.let {
            // Updates are delivered to this object's onLocationChanged.
            LocationServices.FusedLocationApi.requestLocationUpdates(apiClient, request, this)
        }
    }

    override fun onConnectionSuspended(cause: Int) {
        // On suspension the updates are removed, so no fixes arrive until they are requested
        // again.
        apiClient?.let {
            LocationServices.FusedLocationApi.removeLocationUpdates(apiClient, this)
        }
    }

    override fun onLocationChanged(location: Location?) {
        location?.let{
            // A new thread runs for each fix, so geocoding never blocks the thread that delivers
            // updates. With fixes as close as 500 ms apart, results are posted in the order
            // geocoding finishes.
            val thread = object : Thread(){
                override fun run() {
                    val geocoder = Geocoder(context, context.resources.configuration.locale)
                    val address = StringBuilder()
                    try {
                        // Asks for at most one address; any exception leaves the builder empty.
                        val addresses = geocoder.getFromLocation(location.latitude, location.longitude, 1)
                        if (!addresses.isEmpty()) {
                            // The range includes maxAddressLineIndex. For example, with index 2
                            // and lines "A", "B", "C" the result is "A,B,C". An index of -1 gives
                            // an empty range and an empty string.
                            for (idx in 0..addresses[0].maxAddressLineIndex) {
                                var addressLine = addresses[0].getAddressLine(idx)
                                if (idx != addresses[0].maxAddressLineIndex)
                                    addressLine += ","
                                address.append(addressLine)
                            }
                        }
                    }catch (e: Exception)
                    {
                        // geocoding failed; an empty address is reported
                    }
                    // The message code is 0, and the pair keeps the address tied to the location
                    // it came from.
                    handler.obtainMessage(0, Pair(location, address.toString())).sendToTarget()
                }
            }
            thread.start()


        }
    }

    override fun setOnLocationChangedListener(listener: LocationListener?) {
        this.listener = listener
    }

    override fun startLocation() {
        // Either location permission passes this check, and only when Play Services reports
        // SUCCESS.
        if((PackageManager.PERMISSION_GRANTED == ContextCompat.checkSelfPermission(context,
                Manifest.permission.ACCESS_COARSE_LOCATION) ||
                PackageManager.PERMISSION_GRANTED == ContextCompat.checkSelfPermission(context,
                        Manifest.permission.ACCESS_FINE_LOCATION)) &&
                (GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS)) {

            // Only connection callbacks are registered, so a failed connect is never reported to
            // this class.
            apiClient = GoogleApiClient.Builder(context)
                    .addConnectionCallbacks(this)
                    .addApi(LocationServices.API)
                    .build()

            apiClient?.connect()
        }
    }

    /**
     * Disconnects under the same permission and Play Services check that startLocation uses.
     */
    override fun stopLocation() {
        if((PackageManager.PERMISSION_GRANTED == ContextCompat.checkSelfPermission(context,
                Manifest.permission.ACCESS_COARSE_LOCATION) ||
                PackageManager.PERMISSION_GRANTED == ContextCompat.checkSelfPermission(context,
                        Manifest.permission.ACCESS_FINE_LOCATION)) &&
                (GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS)) {

            apiClient?.disconnect()
        }
    }




}
