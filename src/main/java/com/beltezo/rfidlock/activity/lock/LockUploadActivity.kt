/*
 * Runs the final upload screen of the lock flow. The upload button disables itself and asks the
 * presenter to upload. The presenter answers through this view's callbacks: progress, re-enabling
 * the button, moving to the note, photo or location step, or the success dialog. The three "seal"
 * feature checks tell the presenter which sections to show. On success the stored photos are
 * cleared, and a dialog that cannot be cancelled leads back to the lock list.
 */
package com.beltezo.rfidlock.activity.lock

import android.os.Bundle
import android.view.View
import android.widget.Button
import com.beltezo.rfidlock.R
import com.beltezo.rfidlock.activity.nfc.BaseProgressActivity
import com.beltezo.rfidlock.customview.TitleView
import com.beltezo.rfidlock.model.FeatureModel
import com.beltezo.rfidlock.presenter.UploadPresenter
import com.beltezo.rfidlock.util.ActivityNavigator
import com.beltezo.rfidlock.util.ActivityStack
import com.beltezo.rfidlock.view.order.UploadSuccessContract
import android.support.v7.app.AlertDialog

class LockUploadActivity : BaseProgressActivity(), UploadSuccessContract.UploadSuccessView {

    private lateinit var mPresenter: UploadSuccessContract.UploadSuccessPresenter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setupListeners()

        mPresenter = UploadPresenter(this, this, logisticModel, uploadModel)
    }

    private fun setupListeners() {
        findViewById<TitleView>(R.id.titleUpload).setBackButtonOnClickListener(View.OnClickListener {
            back()
        })

        findViewById<Button>(R.id.btnUpload).setOnClickListener {
            // Disabling the button stops a second upload while one runs. The button stays disabled
            // until the presenter calls activeButton.
            findViewById<Button>(R.id.btnUpload).isClickable = false
            mPresenter.uploadMessage()
        }
    }

    /**
     * Each navigateTo callback does nothing unless both models are present, and each passes true
     * to the navigator.
     */
    override fun navigateToNote() {
        if (logisticModel != null && uploadModel != null) {
            ActivityNavigator.processNavigate(this, LockNoteActivity::class.java,
                    logisticModel!!, uploadModel!!, true)
        }
    }

    override fun navigateToTakePhoto() {
        if (logisticModel != null && uploadModel != null) {
            ActivityNavigator.processNavigate(this, LockTakePhotoActivity::class.java,
                    logisticModel!!, uploadModel!!, true)
        }
    }

    override fun navigateToGetLocation() {
        if (logisticModel != null && uploadModel != null) {
            ActivityNavigator.processNavigate(this, LockGetLocationActivity::class.java,
                    logisticModel!!, uploadModel!!, true)
        }
    }

    /**
     * Fixes the message to the uploading text and calls the base showProgress overload.
     */
    override fun showProgress() {
        showProgress(R.string.uploading, false)
    }

    override fun activeButton() {
        findViewById<Button>(R.id.btnUpload).isClickable = true
    }

    override fun back() {
        if (logisticModel != null) {
            LockLockListActivity.start(this, logisticModel!!)
        }

        finish()
    }

    override fun isShowAddress(): Boolean {
        return FeatureModel.checkFeature(this, "seal", "seal_location")
    }

    override fun isShowNote(): Boolean {
        return FeatureModel.checkFeature(this, "seal", "seal_note")
    }

    override fun isShowPhotos(): Boolean {
        return FeatureModel.checkFeature(this, "seal", "seal_photo")
    }

    /**
     * Drops the three photos and the temporary bitmap held on the application object, so the next
     * lock starts with no stored images.
     */
    private fun clearBitmaps() {
        rfidApplication?.photo1 = null
        rfidApplication?.photo2 = null
        rfidApplication?.photo3 = null
        rfidApplication?.tempBitmap = null
    }

    override fun showUploadSuccessDialog() {
        // The bitmaps are cleared before the dialog appears, so they are gone whatever the user
        // does next.
        clearBitmaps()

        AlertDialog.Builder(this)
                .setMessage(R.string.is_continued)
                .setPositiveButton(R.string.confirm) { _, _ ->
                    ActivityStack.finishAllTemp()
                    // The dialog cannot be cancelled, so confirm is its only exit. Confirm first
                    // finishes the temporary activities, then opens the lock list if a logistic
                    // model exists.
                    if (logisticModel != null) {
                        LockLockListActivity.start(this@LockUploadActivity, logisticModel!!)
                    }
                }
                .setCancelable(false)
                .create()
                .show()
    }
}
