/*
 * Runs the photo step of a check flow, as a variant of the shared photo screen that tints itself
 * as a warning when the upload is an exception. The take-photo button either shoots a picture
 * through the camera view or, once three photos exist and no retake is pending, hands the three
 * image views to the presenter to move on. The presenter is built after initViews, which is fine
 * because the listeners only read it when clicked. Back returns to the lock list only when both
 * the logistic and the upload models are present.
 */
package com.beltezo.rfidlock.activity.check

import android.app.ProgressDialog
import android.os.Build
import android.os.Bundle
import android.widget.Button
import com.beltezo.rfidlock.R
import com.beltezo.rfidlock.activity.nfc.TakePhotoActivity
import com.beltezo.rfidlock.customview.TitleView
import com.beltezo.rfidlock.model.FeatureModel
import com.beltezo.rfidlock.presenter.check.CheckNotePresenter
import com.beltezo.rfidlock.util.camera.CameraView
import com.beltezo.rfidlock.view.exception.ImageNavigationContract

class CheckTakePhotoActivity : TakePhotoActivity(), ImageNavigationContract.ImageNavigationView {
    private lateinit var presenter: ImageNavigationContract.ImageNavigationPresenter

    /**
     * Location capture depends on the check_location flag in the "check" feature group.
     */
    override fun needLocation() = FeatureModel.checkFeature(this, "check", "check_location")

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initViews()
        presenter = CheckNotePresenter(this, this, logisticModel, uploadModel)
    }

    private fun initViews() {
        // Only exception uploads get the warning colours and the option to skip photos; normal
        // uploads keep the default title.
        if (uploadModel?.isException == true) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                window.statusBarColor = resources.getColor(R.color.warning)
            }
            findViewById<TitleView>(R.id.titleTakePhoto).setTitleText(getString(R.string.upload_exception_title))
            findViewById<TitleView>(R.id.titleTakePhoto).setBackgroundResource(R.color.warning)

            var noPhotoFeature = !FeatureModel.checkFeature(this, "check", "check_photo")
            // With check_photo switched off, the title's right text lets the user skip shooting
            // and move on with whatever the image views hold.
            if (noPhotoFeature) {
                findViewById<TitleView>(R.id.titleTakePhoto).setRightText(R.string.ignore_tip)
                findViewById<TitleView>(R.id.titleTakePhoto).setRightTextViewOnClickListener {
                    presenter.navigate(isRetry, rfidApplication,
                                       findViewById(R.id.ivOne), findViewById(R.id.ivTwo),
                                       findViewById(R.id.ivThree))
                }
            }
        }

        findViewById<Button>(R.id.btnTakePhoto).setOnClickListener {
            // All three photos are taken and no retake is pending: go on instead of shooting again
            if (photoCount >= 3 && rePhoto == -1) {
                presenter.navigate(isRetry, rfidApplication,
                                   findViewById(R.id.ivOne), findViewById(R.id.ivTwo),
                                   findViewById(R.id.ivThree))
                // Returning here keeps the progress dialog and the camera from starting once the
                // photos are complete.
                return@setOnClickListener
            }

            // The dialog goes into the inherited progressDialog field before takePicture, so the
            // shared photo code can reach it later.
            progressDialog = ProgressDialog(this)
            progressDialog?.setMessage(getString(R.string.init_photo))
            progressDialog?.show()
            findViewById<CameraView>(R.id.cameraView).takePicture()
        }
    }

    override fun back() {
        // If either model is null, back does nothing and the screen stays open.
        logisticModel?.let { model ->
            uploadModel?.let {
                CheckLockListActivity.start(this, model, it.isException)
                finish()
            }
        }
    }
}
