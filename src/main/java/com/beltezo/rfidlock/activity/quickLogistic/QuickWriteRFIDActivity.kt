/*
 * Screen that passes device search, connection and RFID lock-number requests to a
 * BluetoothReadPresenter. When navigateToQuickWrite is called, it opens QuickWriteActivity with
 * the given rfid. The presenter is created in onCreate and released in onDestroy, so each
 * forwarding method depends on being called between those two points.
 */
package com.beltezo.rfidlock.activity.quickLogistic

import android.content.Context
import android.content.Intent
import android.os.Bundle

import com.beltezo.rfidlock.R
import com.beltezo.rfidlock.bluetooth.QuickWriteContract.QuickWritePresenter
import com.beltezo.rfidlock.bluetooth.QuickWriteContract.QuickWriteView
import com.beltezo.rfidlock.customview.TitleView
import com.beltezo.rfidlock.presenter.quick.BluetoothReadPresenter

class QuickWriteRFIDActivity : QuickBaseActivity(), QuickWriteView {
    companion object QuickWriteRFIDLauncher {
        fun start(context: Context) {
            val intent = Intent(context, QuickWriteRFIDActivity::class.java)
            context.startActivity(intent)
        }
    }

    private lateinit var mPresenter: QuickWritePresenter
    /**
     * A null rfid is ignored, so no lock-number request reaches the presenter.
     */
    override fun requestLockNumber(rfid: String?) {
        rfid?.let {
            mPresenter.requestRFIDLockNumber(rfid)
        }
    }

    override fun connectDevice(macAddress: String) {
        mPresenter.connectDevice(macAddress)
    }

    override fun navigateToQuickWrite(rfid: String) {
        // The rfid travels in the "rfid" intent extra, which QuickWriteActivity reads in its
        // onCreate.
        QuickWriteActivity.start(context = this, rfid = rfid)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val titleView = findViewById<TitleView>(R.id.titleView)
        titleView.setTitleText(getString(R.string.QuickOrder))

        mPresenter = BluetoothReadPresenter(this, this)
    }

    override fun onDestroy() {
        super.onDestroy()
        mPresenter.onDestroy()
    }

    override fun startSearch() {
        mPresenter.searchDevice()
    }
}
