/*
 * Runs the photo step of the lock flow. The button captures pictures until three exist and no
 * retake is pending. After that, it gives the three image views to the presenter to move on. Back
 * returns to the lock list, and location is requested only when the "seal"/"seal_location" feature
 * is enabled.
 */
package com.beltezo.rfidlock.activity.lock

import android.app.ProgressDialog
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ImageView
import com.beltezo.rfidlock.R
import com.beltezo.rfidlock.activity.nfc.TakePhotoActivity
import com.beltezo.rfidlock.customview.TitleView
import com.beltezo.rfidlock.model.FeatureModel
import com.beltezo.rfidlock.presenter.LockNotePresenter
import com.beltezo.rfidlock.util.camera.CameraView
import com.beltezo.rfidlock.view.order.ImageLockNavContract

class LockTakePhotoActivity : TakePhotoActivity(), ImageLockNavContract.ImageLockNavView {

    private lateinit var mPresenter: ImageLockNavContract.ImageLockNavPresenter

    /**
     * Opens the lock list only when a logistic model is present, and finishes this screen in
     * either case.
     */
    public override fun back() {
        if (logisticModel != null) {
            LockLockListActivity.start(this, logisticModel!!)
        }

        finish()
    }

    override fun needLocation(): Boolean {
        return FeatureModel.checkFeature(this, "seal", "seal_location")
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        findViewById<TitleView>(R.id.titleTakePhoto).setBackButtonOnClickListener(View.OnClickListener {
            back()
        })

        findViewById<Button>(R.id.btnTakePhoto).setOnClickListener {
            // One button has two roles. With photoCount 3 and rePhoto -1 it moves on. With
            // photoCount 3 and rePhoto 1, or fewer than three photos, it shows a progress dialog
            // and takes a picture.
            if (photoCount >= 3 && rePhoto == -1) {
                val ivOne = findViewById<ImageView>(R.id.ivOne)
                val ivTwo = findViewById<ImageView>(R.id.ivTwo)
                val ivThree = findViewById<ImageView>(R.id.ivThree)
                mPresenter.navigate(isRetry, rfidApplication, ivOne, ivTwo, ivThree)
            } else {
                progressDialog = ProgressDialog(this)
                progressDialog?.setMessage(getString(R.string.init_photo))
                progressDialog?.show()

                findViewById<CameraView>(R.id.cameraView).takePicture()
            }
        }

        mPresenter = LockNotePresenter(this, this, logisticModel, uploadModel)
    }

}
