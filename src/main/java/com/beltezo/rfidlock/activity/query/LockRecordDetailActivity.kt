/*
 * Shows one lock record, chosen by the "record_id" extra that Launcher.start puts in the intent.
 * RecordDetailPresenter is started with that id and fills the screen through load, and a swipe
 * refresh asks it to reload. setupViews picks one map implementation into mapType, and the
 * lifecycle overrides forward resume, pause and destroy only to that map view. The address, note
 * and photo views are made visible only when the record has data for them, and tapping one of the
 * three photos opens it full screen.
 */
package com.beltezo.rfidlock.activity.query

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import com.amap.api.maps2d.CameraUpdateFactory
import com.amap.api.maps2d.model.LatLng
import com.amap.api.maps2d.model.MarkerOptions
import com.android.volley.toolbox.NetworkImageView
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.beltezo.rfidlock.R
import com.beltezo.rfidlock.RFIDApplication
import com.beltezo.rfidlock.mvp.query.RecordContract.RecordPresenter
import com.beltezo.rfidlock.mvp.query.RecordContract.RecordView
import com.beltezo.rfidlock.model.RecordModel
import com.beltezo.rfidlock.presenter.query.RecordDetailPresenter
import com.beltezo.rfidlock.util.AppBaseActivity
import com.beltezo.rfidlock.util.AppUtils
import kotlinx.android.synthetic.main.activity_lock_record_detail.*

class LockRecordDetailActivity : AppBaseActivity(), View.OnClickListener, OnMapReadyCallback,
        RecordView {
    
    private var presenter: RecordPresenter? = null
    
    // -1 is the initial value and also the default when the extra is missing; it is still passed
    // to the presenter in that case.
    private var recordId: Int = -1
    
    // Set asynchronously by onMapReady after getMapAsync; it stays null when AMap is used.
    private var googleMap: GoogleMap? = null
    
    private var application: RFIDApplication? = null
    
    // Empty until setupViews runs. Any value other than "amap" or "googlemap" leaves both map
    // views untouched and skips all map lifecycle forwarding.
    private var mapType = ""
    
    companion object Launcher {
        fun start(context: Context, recordId: Int) {
            val intent = Intent(context, LockRecordDetailActivity::class.java)
            intent.putExtra("record_id", recordId)
            context.startActivity(intent)
        }
    }
    
    override fun onMapReady(map: GoogleMap?) {
        this.googleMap = map
    }
    
    // With Google Maps, the marker and camera move need googleMap to be set already. If the record
    // arrives before onMapReady, the address text is shown but no marker is placed. Both map paths
    // centre on the record's latitude and longitude at zoom 16.
    override fun load(recordModel: RecordModel) {
        tvLogisticNumber.text = recordModel.logisticNumber
        tvLockNumber.text = recordModel.lockNumber
        
        if (!TextUtils.isEmpty(recordModel.address)) {
            rlAddress.visibility = View.VISIBLE
            tvAddress.text = recordModel.address
            
            if (mapType == "amap") {
                aMapView.visibility = View.VISIBLE
                
                val aMap = aMapView.map
                
                aMap?.let {
                    aMap.addMarker(MarkerOptions().position(LatLng(recordModel.latitude,
                            recordModel.longitude)))
                    aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(LatLng(recordModel.latitude,
                            recordModel.longitude), 16.0f))
                }
            } else if (mapType == "googlemap") {
                googleMapView.visibility = View.VISIBLE
                
                googleMap?.let {
                    it.addMarker(com.google.android.gms.maps.model.MarkerOptions()
                            .position(com.google.android.gms.maps.model.LatLng(recordModel.latitude,
                                    recordModel.longitude)))
                    it.moveCamera(com.google.android.gms.maps.CameraUpdateFactory.newLatLngZoom(
                            com.google.android.gms.maps.model.LatLng(recordModel.latitude,
                                    recordModel.longitude), 16.0f))
                }
            }
        }
        
        if (!TextUtils.isEmpty(recordModel.note)) {
            ttvNote.visibility = View.VISIBLE
            ttvNote.setContent(recordModel.note)
        }
        
        // The section and the single images use different tests. With only two photos, ivOne and
        // ivTwo are still loaded, but llPhotos is not made visible here, because the unbraced if
        // covers only the next line.
        recordModel.photoList?.let {
            if (recordModel.photoList.size >= 3 && !TextUtils.isEmpty(it[0].picPath)
                    && !TextUtils.isEmpty(it[1].picPath)
                    && !TextUtils.isEmpty(it[2].picPath))
                llPhotos.visibility = View.VISIBLE
    
            // Each of the first three entries is shown only when the list holds it.
            if (!TextUtils.isEmpty(it.getOrNull(0)?.picPath)) {
                // The URL is the server address with picPath appended as-is; no separator is added
                // between them.
                val url = AppUtils.getServerAddress(this) + it[0].picPath
                
                AppUtils.setNetworkImageView(this, ivOne, R.mipmap.ic_cached, R.mipmap.ic_error,
                        url)
            }
    
            if (!TextUtils.isEmpty(it.getOrNull(1)?.picPath)) {
                val url = AppUtils.getServerAddress(this) + it[1].picPath
        
                AppUtils.setNetworkImageView(this, ivTwo, R.mipmap.ic_cached, R.mipmap.ic_error,
                        url)
            }
    
            if (!TextUtils.isEmpty(it.getOrNull(2)?.picPath)) {
                val url = AppUtils.getServerAddress(this) + it[2].picPath
        
                AppUtils.setNetworkImageView(this, ivThree, R.mipmap.ic_cached, R.mipmap.ic_error,
                        url)
            }
        }
    }
    
    override fun hideProgress() {
        swipeRefreshLayout.isRefreshing = false
    }
    
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        
        setContentView(R.layout.activity_lock_record_detail)
        
        recordId = intent.getIntExtra("record_id", -1)
        
        application = getApplication() as RFIDApplication
        
        setupViews(savedInstanceState)
        
        presenter = RecordDetailPresenter(this, this)
        
        // setupViews runs first, so mapType and the map views are ready before the presenter can
        // hand a record to load.
        presenter?.start(recordId)
    }
    
    override fun onDestroy() {
        super.onDestroy()
        
        if (mapType == "amap")
            aMapView?.onDestroy()
        else if (mapType == "googlemap")
            googleMapView?.onDestroy()
        
        // Clears the application's temporary bitmap when this screen goes away.
        application?.setTempBitmap(null)
    }
    
    override fun onPause() {
        super.onPause()
    
        if (mapType == "amap")
            aMapView?.onPause()
        else if (mapType == "googlemap")
            googleMapView?.onPause()
    }
    
    override fun onResume() {
        super.onResume()
    
        if (mapType == "amap")
            aMapView?.onResume()
        else if (mapType == "googlemap")
            googleMapView?.onResume()
    }
    
    override fun showProgress() {
        swipeRefreshLayout.isRefreshing = true
    }
    
    // Only ivOne, ivTwo and ivThree register this listener, so the cast holds for every call.
    override fun onClick(view: View) {
        AppUtils.jumpToFullImageWithoutRePhoto(this, application, view as NetworkImageView)
    }
    
    private fun setupViews(savedInstanceState: Bundle?) {
        // presenter is read when the user swipes, by which time onCreate has assigned it.
        swipeRefreshLayout.setOnRefreshListener {
            presenter?.refresh(recordId)
        }
    
        val context = this
        mapType = AppUtils.getMapSetting(context)
    
        // Any result other than SUCCESS overrides a "googlemap" setting with "amap".
        val response = GoogleApiAvailability.getInstance()
                .isGooglePlayServicesAvailable(context)
    
        // Without Google Play services only AMap can be shown
        if (response != ConnectionResult.SUCCESS) {
            mapType = "amap"
        }
    
        if (mapType == "amap") {
            // The chosen map view gets onCreate with the saved state here, before the onResume
            // that this activity forwards to it later.
            aMapView.onCreate(savedInstanceState)
        } else if (mapType == "googlemap") {
            googleMapView.onCreate(savedInstanceState)
            // Registers this activity for onMapReady, which supplies googleMap later.
            googleMapView.getMapAsync(this)
        }
        
        ivOne.setOnClickListener(this)
        ivTwo.setOnClickListener(this)
        ivThree.setOnClickListener(this)
    }
}
