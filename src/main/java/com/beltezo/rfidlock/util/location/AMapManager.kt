/*
 * Wraps an AMap 2D MapView behind MapManager: the lifecycle calls go straight to the view, and
 * updateLocation keeps one marker at the latest position. onCreate must run first because it
 * fetches the map object; before that map is null, so updateLocation adds nothing and moves
 * nothing.
 */
package com.beltezo.rfidlock.util.location

import android.content.Context
import com.amap.api.maps2d.AMap
import com.amap.api.maps2d.CameraUpdateFactory
import com.amap.api.maps2d.MapView
import com.amap.api.maps2d.model.LatLng
import com.amap.api.maps2d.model.Marker
import com.amap.api.maps2d.model.MarkerOptions
import android.os.Bundle

/**
 * intro：
 * 对高德地图做一下封装。
 */
class AMapManager(private val context: Context,private val mapView: MapView) : MapManager {
    private var map: AMap? = null
    private var marker: Marker? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        map = mapView.map
        // The language code comes from the configuration's locale, for example "zh" or "en", so
        // the map follows the system setting read at creation.
        map?.setMapLanguage(context.resources.configuration.locale.language) //地图语言跟随系统语言环境
        mapView.onCreate(savedInstanceState)
    }

    override fun onDestroy() = mapView.onDestroy()

    override fun onPause() = mapView.onPause()

    override fun onResume() = mapView.onResume()

    override fun updateLocation(latitude: Double, longitude: Double) {
        // Removing the previous marker first keeps at most one marker on the map.
        marker?.remove()
        marker = map?.addMarker(MarkerOptions().position(LatLng(latitude, longitude)))
        // Centres on the new point at zoom level 16 with no animation.
        map?.moveCamera(CameraUpdateFactory.newLatLngZoom(LatLng(latitude, longitude), 16f))
    }

}
