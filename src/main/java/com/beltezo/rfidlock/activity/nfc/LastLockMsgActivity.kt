/*
 * Abstract screen that shows the summary of one lock record. onCreate reads a LogisticModel and an
 * UploadModel from the intent and registers the activity in ActivityStack's temporary list. It
 * then styles the title bar from uploadModel.isException and hands both models to a
 * LastRecordPresenter before starting it. load is the RecordView callback that fills the rows from
 * a RecordModel. Back presses go to the default handler for exception records and to the
 * subclass's back() otherwise.
 */
package com.beltezo.rfidlock.activity.nfc

import android.os.Build
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.text.TextUtils
import android.view.View

import com.android.volley.toolbox.NetworkImageView
import com.beltezo.rfidlock.R
import com.beltezo.rfidlock.RFIDApplication
import com.beltezo.rfidlock.activity.BaseActivity
import com.beltezo.rfidlock.model.LogisticModel
import com.beltezo.rfidlock.model.RecordModel
import com.beltezo.rfidlock.model.UploadModel
import com.beltezo.rfidlock.presenter4.LastRecordPresenter
import com.beltezo.rfidlock.util.ActivityStack
import com.beltezo.rfidlock.util.AppUtils
import com.beltezo.rfidlock.view.RecordContract

import kotlinx.android.synthetic.main.activity_last_lock_msg.*

abstract class LastLockMsgActivity : BaseActivity(), RecordContract.RecordView, View.OnClickListener {
    // Set from intent extras in onCreate and read by setupTitleBar, onBackPressed and the
    // presenter, so they must be assigned before any of those run.
    lateinit var logisticModel: LogisticModel
    lateinit var uploadModel: UploadModel
    private lateinit var mPresenter: RecordContract.RecordPresenter

    var rfidApplication: RFIDApplication? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_last_lock_msg)
        ActivityStack.addTempActivity(this)
        // When an extra is absent, getSerializableExtra returns null and the cast to a non-null
        // type throws, so callers must supply both "logistic_model" and "upload_model".
        logisticModel = intent.getSerializableExtra("logistic_model") as LogisticModel
        uploadModel = intent.getSerializableExtra("upload_model") as UploadModel
        rfidApplication = application as RFIDApplication
        // Must follow the uploadModel assignment, because setupTitleBar reads isException.
        setupTitleBar()
        mPresenter = LastRecordPresenter(this, this, logisticModel, uploadModel)
        mPresenter.start()
    }

    override fun onDestroy() {
        super.onDestroy()
        ActivityStack.removeTempActivity(this)
    }

    private fun setupTitleBar() {
        if (uploadModel.isException) {
            // Window.statusBarColor only exists from API 21, so older devices get only the
            // warning-coloured title bar.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                window.statusBarColor = ContextCompat.getColor(this, R.color.warning)
            }
            titleView?.setBackgroundResource(R.color.warning)
        } else {
            // For normal records the back icon becomes an expand arrow and the next-step button is
            // revealed.
            titleView?.setBackButtonIcon(R.drawable.ic_expand_more_white_48dp)
            btnNextStep?.visibility = View.VISIBLE
        }
        // Sends the title back button through onBackPressed, so it follows the same
        // exception/back() rule as the hardware key.
        titleView?.setBackButtonOnClickListener(View.OnClickListener { onBackPressed() })
    }

    override fun load(recordModel: RecordModel) {
        ttvOrderNumber.setContent(recordModel.logisticNumber)
        ttvLockNumber.setContent(recordModel.lockNumber)
        // The address row is made visible only when there is an address, so an empty one keeps the
        // layout's default visibility.
        if (!TextUtils.isEmpty(recordModel.address)) {
            ttvAddress.visibility = View.VISIBLE
            ttvAddress.setContent(recordModel.address)
        }
        // Photos are only shown when all three pictures are present
        if (recordModel.photoList != null &&
                recordModel.photoList.size >= 3 &&
                !TextUtils.isEmpty(recordModel.photoList[0].picPath) &&
                !TextUtils.isEmpty(recordModel.photoList[1].picPath) &&
                !TextUtils.isEmpty(recordModel.photoList[2].picPath)) {
            // Each picPath is appended to the server address to form the image URL, with ic_cached
            // and ic_error passed as the two placeholder resources.
            llPhotos.visibility = View.VISIBLE
            AppUtils.setNetworkImageView(this, ivOne, R.mipmap.ic_cached, R.mipmap.ic_error, AppUtils.getServerAddress(this) + recordModel.photoList[0].picPath)
            AppUtils.setNetworkImageView(this, ivTwo, R.mipmap.ic_cached, R.mipmap.ic_error, AppUtils.getServerAddress(this) + recordModel.photoList[1].picPath)
            AppUtils.setNetworkImageView(this, ivThree, R.mipmap.ic_cached, R.mipmap.ic_error, AppUtils.getServerAddress(this) + recordModel.photoList[2].picPath)
            // Only these three views use this activity as click listener, which is what onClick's
            // cast relies on.
            ivOne.setOnClickListener(this)
            ivTwo.setOnClickListener(this)
            ivThree.setOnClickListener(this)
        }
        if (!TextUtils.isEmpty(recordModel.note)) {
            ttvNote.visibility = View.VISIBLE
            ttvNote.setContent(recordModel.note)
        }
    }

    abstract fun back()
    override fun onBackPressed() {
        // Exception records close with the default behaviour; all others defer to the subclass.
        if (uploadModel.isException) {
            super.onBackPressed()
            return
        }
        back()
    }

    override fun onClick(view: View?) {
        // The tapped view is cast to NetworkImageView, and it is passed on with the application to
        // open the full-size image.
        AppUtils.jumpToFullImageWithoutRePhoto(this, rfidApplication, view as NetworkImageView)
    }
}
