/*
 * Wraps a Google Maps MapView behind MapManager. onCreate requests the map asynchronously, and
 * onMapReady stores it. Until that happens, map is null and updateLocation neither adds a marker
 * nor moves the camera. updateLocation swaps the single marker for one at the new point and
 * centres there at zoom 16. Lifecycle calls go straight to the view.
 */
package com.beltezo.rfidlock.util.location

import android.os.Bundle
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.MapView
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions

class GoogleMapManager(private var mapView: MapView) : OnMapReadyCallback, MapManager{
    private var map: GoogleMap? = null
    private var marker: Marker? = null


    override fun onCreate(savedInstanceState: Bundle?) {
        // Registers this object as the callback; the map arrives later through onMapReady.
        mapView.getMapAsync(this)
        mapView.onCreate(savedInstanceState)
    }

    override fun onDestroy() = mapView.onDestroy()

    override fun onMapReady(googleMap: GoogleMap?) {
        // A null map here leaves updateLocation doing nothing.
        map = googleMap
    }

    override fun onPause() = mapView.onPause()

    override fun onResume() = mapView.onResume()

    override fun updateLocation(latitude: Double, longitude: Double) {
        // Removing the old marker first keeps at most one marker on the map.
        marker?.remove()
        marker = map?.addMarker(MarkerOptions().position(LatLng(latitude, longitude)))
        map?.moveCamera(CameraUpdateFactory.newLatLngZoom(LatLng(latitude, longitude), 16.0f))
    }
}
