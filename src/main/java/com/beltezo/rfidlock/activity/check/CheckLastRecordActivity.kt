/*
 * Last-record step of the lock check flow, built on LastLockMsgActivity. start packs both models
 * into the intent under the keys logistic_model and upload_model. The next-step button defers to a
 * GetLocationPresenter, and back returns to the lock list.
 */
package com.beltezo.rfidlock.activity.check

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.Button
import com.beltezo.rfidlock.R
import com.beltezo.rfidlock.activity.nfc.LastLockMsgActivity
import com.beltezo.rfidlock.model.LogisticModel
import com.beltezo.rfidlock.model.UploadModel
import com.beltezo.rfidlock.presenter.check.GetLocationPresenter
import com.beltezo.rfidlock.view.exception.SimpleNavigationContract

class CheckLastRecordActivity : LastLockMsgActivity(), SimpleNavigationContract.SimpleNavigationView {

    private lateinit var mPresenter: SimpleNavigationContract.SimpleNavigationPresenter

    companion object {

        fun start(
            context: Context,
            logisticModel: LogisticModel,
            uploadModel: UploadModel
        ) {
            val intent = Intent(context, CheckLastRecordActivity::class.java)
            intent.putExtra("logistic_model", logisticModel)
            intent.putExtra("upload_model", uploadModel)
            context.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setupTitleBar()
        mPresenter = GetLocationPresenter(this, this, logisticModel, uploadModel)
    }

    private fun setupTitleBar() {
        findViewById<Button>(R.id.btnNextStep).setOnClickListener {
            // Unlike the location step, navigate takes no retry flag here.
            mPresenter.navigate()
        }
    }

    override fun back() {
        backToLockList()
    }

    private fun backToLockList() {
        // No exception flag is passed, so isException takes its default of false and the list
        // reopens in normal check-in mode.
        CheckLockListActivity.start(this, logisticModel)
        finish()
    }
}
