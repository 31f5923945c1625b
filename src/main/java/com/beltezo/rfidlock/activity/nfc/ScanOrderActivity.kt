/*
 * Abstract QR-code scanning screen. The scanner view's camera follows the activity lifecycle.
 * Scanning starts on resume, the camera stops on pause, and the view is destroyed with the
 * activity. Each decoded code plays a sound, restarts spotting and is passed to the subclass's
 * onScanSuccess.
 */
package com.beltezo.rfidlock.activity.nfc

import android.os.Bundle

import cn.bingoogolapple.qrcode.core.QRCodeView

import com.beltezo.rfidlock.R
import com.beltezo.rfidlock.activity.BaseActivity
import com.beltezo.rfidlock.util.ActivityStack
import com.beltezo.rfidlock.util.AppUtils

import kotlinx.android.synthetic.main.activity_scan_order.*

abstract class ScanOrderActivity : BaseActivity(), QRCodeView.Delegate {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_scan_order)
        ActivityStack.addTempActivity(this)
        zxingView.setDelegate(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        zxingView.onDestroy()
        ActivityStack.removeTempActivity(this)

    }

    override fun onPause() {
        super.onPause()
        zxingView.stopCamera()
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, so scanning restarts after returning from another screen, with
        // spotting starting after a 500 ms delay.
        zxingView.showScanRect()
        zxingView.startSpotDelay(500)
    }

    override fun onScanQRCodeSuccess(result: String) {
        AppUtils.playSound(this)
        // Spotting restarts with no delay before the result is handed on, so the view keeps
        // scanning unless the subclass stops it.
        zxingView.startSpotDelay(0)
        onScanSuccess(result)
    }

    abstract fun onScanSuccess(result: String)

    override fun onScanQRCodeOpenCameraError() {
    }
}
