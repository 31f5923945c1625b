/*
 * Base screen that shows either an AMap or a Google map, asks for a location fix over a local
 * broadcast and copies the reply into the upload model. onCreate reads the two models and the
 * retry flag from the launching intent, then builds the map managers in initViews, registers the
 * receiver and sends an update request. A reply on the location action is handled by
 * LocationReceiver, which marks the fix as good, stores it and moves whichever map is active. The
 * local broadcast manager is only assigned inside initViews, so that call must come before
 * anything that registers or sends. Subclasses supply back().
 */
package com.beltezo.rfidlock.activity.nfc

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.location.LocationManager
import android.os.Bundle
import android.provider.Settings
import android.support.v4.content.LocalBroadcastManager
import android.view.View
import android.widget.TextView
import android.widget.Toast
import com.amap.api.maps2d.MapView
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.google.android.gms.maps.MapView as GoogleMapView
import com.beltezo.rfidlock.R
import com.beltezo.rfidlock.customview.TitleView
import com.beltezo.rfidlock.customview.TopTipView
import com.beltezo.rfidlock.model.LogisticModel
import com.beltezo.rfidlock.model.UploadModel
import com.beltezo.rfidlock.util.ActivityStack
import com.beltezo.rfidlock.util.AppBaseActivity
import com.beltezo.rfidlock.util.AppUtils
import com.beltezo.rfidlock.util.location.AMapManager
import com.beltezo.rfidlock.util.location.GoogleMapManager
import com.beltezo.rfidlock.util.location.MapManager

abstract class LocationActivity : AppBaseActivity() {

    /**
     * Chooses both the visible map view and the manager that gets location updates; set in
     * initViews and flipped by the switch tap.
     */
    private var useAMap: Boolean = false
    private var aMapManager: MapManager? = null
    /**
     * Stays null when Play services are unavailable at creation, so every call on it goes through
     * a null check.
     */
    private var googleMapManager: MapManager? = null

    var logisticModel: LogisticModel? = null
    var uploadModel: UploadModel? = null
    var isRetry = false
    /**
     * Becomes true only after a reply with usable coordinates, and is reset to false when the map
     * type is switched.
     */
    var isOk = false
    private lateinit var localBroadcastManager: LocalBroadcastManager
    private val locationReceiver = LocationReceiver()

    inner class LocationReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            intent?.apply {
                val lat = getDoubleExtra("latitude", 0.0)
                val lng = getDoubleExtra("longitude", 0.0)
                val address = getStringExtra("geo_location") ?: ""
                // Both coordinates at exactly 0.0, which is also what missing extras give, count
                // as a failed fix: the retry tip is shown and isOk and uploadModel are left as
                // they were. A reply of 0.0, 12.5 is still accepted.
                if (lat == 0.0 && lng == 0.0) {
                    findViewById<TextView>(R.id.tvLocation)?.text = getString(R.string.tip_retry_get_location)
                } else {
                    Toast.makeText(this@LocationActivity, R.string.tip_get_location_success, Toast.LENGTH_SHORT).show()
                    isOk = true
                    uploadModel?.apply {
                        this.lat = lat
                        this.lon = lng
                        this.address = address
                    }
                    findViewById<TextView>(R.id.tvLocation)?.text = address
                    (if (useAMap) aMapManager else googleMapManager)?.updateLocation(lat, lng)
                }
            }
        }
    }

    /**
     * Called both by the system back key and by the title bar's back button.
     */
    abstract fun back()

    override fun onBackPressed() {
        back()

    }

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_get_location)
        ActivityStack.addTempActivity(this)
        // The launching intent must carry both serializable extras; a missing or wrongly typed one
        // makes these non-null casts throw.
        logisticModel = intent.getSerializableExtra("logistic_model") as LogisticModel
        uploadModel = intent.getSerializableExtra("upload_model") as UploadModel
        isRetry = intent.getBooleanExtra("is_retry", false)
        // Must run before registration, because it assigns the lateinit localBroadcastManager used
        // on the next two lines.
        initViews(savedInstanceState)
        localBroadcastManager.registerReceiver(locationReceiver, IntentFilter("com.beltezo.rfidlock.broadcast.location"))
        broadcastLocationUpdate()
    }

    override fun onDestroy() {
        super.onDestroy()
        aMapManager?.onDestroy()
        googleMapManager?.onDestroy()
        // Undoes the registration from onCreate.
        localBroadcastManager.unregisterReceiver(locationReceiver)
        ActivityStack.removeTempActivity(this)
    }

    override fun onPause() {
        super.onPause()
        aMapManager?.onPause()
        googleMapManager?.onPause()
    }

    override fun onResume() {
        super.onResume()
        aMapManager?.onResume()
        googleMapManager?.onResume()
    }

    private fun initViews(savedInstanceState: Bundle?) {
        localBroadcastManager = LocalBroadcastManager.getInstance(this)
        //初始化地图
        aMapManager = AMapManager(this, findViewById(R.id.aMapView)).apply { onCreate(savedInstanceState) }
        //检测有无google play服务
        val googleApiAvailability = GoogleApiAvailability.getInstance()
        // Only "amap" and "googlemap" pick a map; any other value leaves useAMap false and both
        // views as the layout sets them.
        var defaultMap = AppUtils.getMapSetting(this)
        // Without Play services no Google manager is built and AMap is forced, whatever the saved
        // setting says.
        if (googleApiAvailability.isGooglePlayServicesAvailable(this) == ConnectionResult.SUCCESS) {
            googleMapManager = GoogleMapManager(findViewById(R.id.googleMapView)).apply { onCreate(savedInstanceState) }
        } else {
            //若无google服务，默认使用高德地图
            defaultMap = "amap"
        }
        if (defaultMap == "amap") {
            useAMap = true
            showAMapView()
        } else if (defaultMap == "googlemap") {
            useAMap = false
            showGoogleMapView()
        }

        //提供一个切换google map和高德地图的接口
        findViewById<TextView>(R.id.change_map_tip)?.setOnClickListener {
            val googleApiAvailability = GoogleApiAvailability.getInstance()
            // Availability is checked again on every tap rather than reusing the result from
            // creation.
            val code = googleApiAvailability.isGooglePlayServicesAvailable(this)
            if (code == ConnectionResult.SUCCESS) {
                //地图类型切换
                if (useAMap) {
                    useAMap = false
                    showGoogleMapView()
                } else {
                    useAMap = true
                    showAMapView()
                }
                //上一次获取的位置信息失效
                isOk = false
                findViewById<TextView>(R.id.tvLocation)?.setText(R.string.get_location_tip)
                //发出更新定位的广播
                broadcastLocationUpdate()
            } else {
                // Lets the user resolve the Play services problem; request code 0 is passed.
                googleApiAvailability.showErrorDialogFragment(this, code, 0)
            }
        }
        // Fills the header with the logistic and lock numbers, only when an upload model was
        // supplied.
        uploadModel?.apply {
            findViewById<TopTipView>(R.id.ttvOrderNumber).setTitle(this@LocationActivity.getString(R.string.logistic_number))
            findViewById<TopTipView>(R.id.ttvOrderNumber).setContent(logisticNumber)
            findViewById<TopTipView>(R.id.ttvLockNumber).setTitle(this@LocationActivity.getString(R.string.lock_number))
            findViewById<TopTipView>(R.id.ttvLockNumber).setContent(lockNumber)
        }
        findViewById<TitleView>(R.id.titleLocation)?.apply {
            setBackButtonIcon(R.drawable.ic_expand_more_white_48dp)
            // Sent through onBackPressed so the title button ends up in back() as well.
            setBackButtonOnClickListener { onBackPressed() }
        }
        findViewById<TextView>(R.id.tv_refresh).setOnClickListener { broadcastLocationUpdate() }
        // GPS is checked once, at creation; the settings screen opens without waiting for the
        // user's choice.
        if (!isGpsEnabled()) {
            AppUtils.showLongInfo(this, R.string.gps_not_open)
            //跳转到设置界面
            val intent = Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS)
            startActivity(intent)
        }
    }

    /**
     * The request carries no extras; a result is expected to come back on the location action
     * handled by LocationReceiver.
     */
    private fun broadcastLocationUpdate() {
        val intent = Intent("com.beltezo.rfidlock.broadcast.updateLocation")
        localBroadcastManager.sendBroadcast(intent)
    }

    private fun showAMapView() {
        findViewById<MapView>(R.id.aMapView).visibility = View.VISIBLE
        findViewById<GoogleMapView>(R.id.googleMapView).visibility = View.GONE
    }

    private fun showGoogleMapView() {
        findViewById<MapView>(R.id.aMapView).visibility = View.GONE
        findViewById<GoogleMapView>(R.id.googleMapView).visibility = View.VISIBLE
    }

    /**
     * Checks only the GPS provider, so network location alone still counts as disabled.
     */
    private fun isGpsEnabled(): Boolean {
        val lm = getSystemService(Context.LOCATION_SERVICE) as LocationManager
        return lm.isProviderEnabled(LocationManager.GPS_PROVIDER)
    }
}
