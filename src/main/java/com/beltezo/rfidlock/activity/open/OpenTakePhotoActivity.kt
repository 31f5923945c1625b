/*
 * The photo step of the open flow, built on TakePhotoActivity. An exception upload gets warning
 * styling and, unless the "open_photo" feature is on, a title action that skips photos. The main
 * button takes pictures until the three-image condition is met, then hands the three image views
 * to OpenNoteNavigator. Back returns to the lock list.
 */
package com.beltezo.rfidlock.activity.open

import android.app.ProgressDialog
import android.os.Build
import android.os.Bundle
import android.view.View
import com.beltezo.rfidlock.R
import com.beltezo.rfidlock.activity.nfc.TakePhotoActivity
import com.beltezo.rfidlock.lock.ImageNavigateContract
import com.beltezo.rfidlock.model.FeatureModel
import com.beltezo.rfidlock.presenter2.OpenNoteNavigator
import kotlinx.android.synthetic.main.activity_take_photo.*

class OpenTakePhotoActivity : TakePhotoActivity(), ImageNavigateContract.ImageNavigateView {
    private lateinit var mPresenter: ImageNavigateContract.ImageNavigatePresenter

    private fun initViews() {
        // Warning styling and the skip option apply only to exception uploads.
        if (uploadModel != null && uploadModel!!.isException) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                window.statusBarColor = resources.getColor(R.color.warning)
            }

            titleTakePhoto.setTitleText(getString(R.string.upload_exception_title))
            titleTakePhoto.setBackgroundResource(R.color.warning)

            // Skipping is offered only when the feature check for "open"/"open_photo" is false.
            if (!FeatureModel.checkFeature(this, "open", "open_photo")) {
                titleTakePhoto.setRightText(R.string.ignore_tip)
                titleTakePhoto.setRightTextViewOnClickListener(View.OnClickListener {
                    mPresenter.navigate(isRetry, rfidApplication, ivOne, ivTwo, ivThree)
                })
            }
        }

        btnTakePhoto.setOnClickListener {
            // Navigation runs only when photoCount has reached 3 and rePhoto is -1. For example,
            // photoCount 2 or rePhoto 0 shows the progress dialog and takes another picture instead.
            if (photoCount >= 3 && rePhoto == -1) {
                mPresenter.navigate(isRetry, rfidApplication, ivOne, ivTwo, ivThree)
            } else {
                progressDialog = ProgressDialog(this@OpenTakePhotoActivity)
                progressDialog?.let {
                    it.setMessage(getString(R.string.init_photo))
                    it.show()
                }
                cameraView.takePicture()
            }
        }
    }

    override fun back() {
        if (logisticModel != null && uploadModel != null) {
            // Back passes the upload's exception flag on to the lock list. If either model is
            // null, Back does nothing.
            OpenLockListActivity.start(this, logisticModel!!, uploadModel!!.isException)
            finish()
        }
    }

    override fun needLocation(): Boolean {
        // Location is requested only when the "open"/"open_location" feature check is true.
        return FeatureModel.checkFeature(this, "open", "open_location")
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The click listeners read mPresenter only when clicked, so assigning it after initViews
        // is enough.
        initViews()

        mPresenter = OpenNoteNavigator(this, this, logisticModel, uploadModel)
    }
}
