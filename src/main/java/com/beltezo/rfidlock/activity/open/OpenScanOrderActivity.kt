/*
 * An exception-styled order-number screen built on ScanOrderActivity. load() recolors the status
 * bar, title and button with the warning color. The button sends the typed number to
 * LogisticPresenter. Scan results fill the same text field. A valid number leads to the lock list
 * in exception mode, and this screen closes.
 */
package com.beltezo.rfidlock.activity.open

import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.support.v4.content.ContextCompat
import com.beltezo.rfidlock.R
import com.beltezo.rfidlock.activity.nfc.ScanOrderActivity
import com.beltezo.rfidlock.lock.LockListContract
import com.beltezo.rfidlock.model.LogisticModel
import com.beltezo.rfidlock.presenter2.LogisticPresenter
import kotlinx.android.synthetic.main.activity_scan_order.*

class OpenScanOrderActivity : ScanOrderActivity(), LockListContract.LockListView {
    private var mPresenter: LockListContract.LockListPresenter? = null

    override fun load() {
        // Setting the status bar color needs API 21 or higher, so older devices keep the default.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.statusBarColor = ContextCompat.getColor(this, R.color.warning)
        }
        titleScanOrder.setTitleText(getString(R.string.upload_exception_title))
        titleScanOrder.setBackgroundResource(R.color.warning)

        btnNextStep.setBackgroundResource(R.drawable.btn_warning_shape)

        btnNextStep.setOnClickListener {
            // The field text is sent as is, including an empty string.
            mPresenter?.checkLogisticNumber(etOrderNum.text.toString())
        }
    }

    override fun navigateToLockList(logisticModel: LogisticModel) {
        // The true flag opens the lock list in exception mode. Finishing keeps Back from returning
        // here.
        OpenLockListActivity.start(this, logisticModel, true)
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The presenter is built with this activity as its view and is started right away.
        mPresenter = LogisticPresenter(this, this)
        mPresenter?.start()
    }

    override fun onScanSuccess(content: String) {
        etOrderNum.setText(content)
    }

    companion object {
        fun start(context: Context) {
            context.startActivity(Intent(context, OpenScanOrderActivity::class.java))
        }
    }
}
