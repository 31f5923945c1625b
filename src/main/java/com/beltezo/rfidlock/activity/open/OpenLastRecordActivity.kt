/*
 * Shows the last lock record. The next-step button then asks GetLocationNavigationPresenter to
 * move on to the location step, and back reopens the lock list.
 */
package com.beltezo.rfidlock.activity.open

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.Button
import com.beltezo.rfidlock.R
import com.beltezo.rfidlock.activity.nfc.LastLockMsgActivity
import com.beltezo.rfidlock.lock.NavigateContract.NavigatePresenter
import com.beltezo.rfidlock.lock.NavigateContract.NavigateView
import com.beltezo.rfidlock.model.LogisticModel
import com.beltezo.rfidlock.model.UploadModel
import com.beltezo.rfidlock.presenter2.GetLocationNavigationPresenter

class OpenLastRecordActivity : LastLockMsgActivity(), NavigateView {

    private lateinit var presenter: NavigatePresenter

    companion object {
        /**
         * These are the same extra keys, logistic_model and upload_model, that the other open-flow
         * screens use.
         */
        fun start(context: Context, logisticModel: LogisticModel, uploadModel: UploadModel) {
            val intent = Intent(context, OpenLastRecordActivity::class.java)
            intent.putExtra("logistic_model", logisticModel)
            intent.putExtra("upload_model", uploadModel)
            context.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The listener set here reads presenter only when tapped, so assigning presenter on the
        // next line is enough.
        setupTitleBar()
        presenter = GetLocationNavigationPresenter(this, this, logisticModel, uploadModel)
    }

    override fun back() {
        // Called without the flag that the exception screens pass, so the lock list opens with its
        // default setting.
        OpenLockListActivity.start(this, logisticModel)
        finish()
    }

    private fun setupTitleBar() {
        findViewById<Button>(R.id.btnNextStep).setOnClickListener { presenter.navigate() }
    }
}
