/*
 * Runs the final upload screen of a check flow, with a presenter that drives it through the
 * UploadExceptionContract view callbacks. Feature flags in the "check" group tell the presenter
 * whether the address, photos and note sections apply, and navigate methods open the matching step
 * screens with both models. An upload click disables the button and calls presenter.uploadMessage;
 * the presenter re-enables it through activeButton. On success, dialogs clear the temporary
 * activity stack and either return to the lock list or just close the flow.
 */
package com.beltezo.rfidlock.activity.check

import android.os.Build
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v7.app.AlertDialog
import android.widget.Button
import com.beltezo.rfidlock.R
import com.beltezo.rfidlock.activity.nfc.BaseProgressActivity
import com.beltezo.rfidlock.customview.TitleView
import com.beltezo.rfidlock.model.FeatureModel
import com.beltezo.rfidlock.presenter.check.UploadMessagePresenter
import com.beltezo.rfidlock.util.ActivityNavigator
import com.beltezo.rfidlock.util.ActivityStack
import com.beltezo.rfidlock.view.exception.UploadExceptionContract

class CheckUploadActivity : BaseProgressActivity(), UploadExceptionContract.UploadExceptionView {
    private lateinit var presenter: UploadExceptionContract.UploadExceptionPresenter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initViews()
        // Built after initViews, because the upload listener only reads presenter when clicked.
        presenter = UploadMessagePresenter(this, this, logisticModel, uploadModel)
    }

    override fun showProgress() {
        // Always shows the uploading message, passing false as the second argument.
        super.showProgress(R.string.uploading, false)
    }

    override fun isShowAddress() = FeatureModel.checkFeature(this, "check", "check_location")

    override fun isShowPhotos() = FeatureModel.checkFeature(this, "check", "check_photo")

    override fun isShowNote() = FeatureModel.checkFeature(this, "check", "check_note")

    override fun navigateToGetLocation() {
        // Each navigate method does nothing unless both logisticModel and uploadModel are
        // non-null.
        logisticModel?.let { model ->
            uploadModel?.let {
                ActivityNavigator.processNavigate(this, CheckGetLocationActivity::class.java, model, it, true)
            }
        }
    }

    override fun navigateToNote() {
        logisticModel?.let { model ->
            uploadModel?.let {
                ActivityNavigator.processNavigate(this, CheckNoteActivity::class.java, model, it, true)
            }
        }
    }

    override fun navigateToTakePhoto() {
        logisticModel?.let { model ->
            uploadModel?.let {
                ActivityNavigator.processNavigate(this, CheckTakePhotoActivity::class.java, model, it, true)
            }
        }
    }

    override fun navigateToLockList() {
        // Confirming clears the temporary activities and then reopens the lock list in the same
        // exception mode. Because the dialog is not cancelable, it can only close through the
        // confirm button.
        AlertDialog.Builder(this)
                .setMessage(R.string.is_continued_check_in)
                .setPositiveButton(R.string.confirm, { _, _ ->
                    ActivityStack.finishAllTemp()
                    logisticModel?.let { model ->
                        uploadModel?.let {
                            CheckLockListActivity.start(this, model, it.isException)
                        }
                    }
                })
                .setCancelable(false)
                .create()
                .show()
    }

    override fun activeButton() {
        val btnUpload = findViewById<Button>(R.id.btnUpload)
        // Called by the presenter so the button accepts clicks again after it was disabled for an
        // upload.
        btnUpload.isClickable = true
    }

    override fun back() {
        logisticModel?.let { model ->
            uploadModel?.let {
                CheckLockListActivity.start(this, model, it.isException)
                finish()
            }
        }
    }

    private fun initViews() {
        // With a null uploadModel, neither the warning styling nor the upload click listener is
        // set up, so the button does nothing.
        uploadModel?.let {
            if (it.isException) {
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                    window.statusBarColor = ContextCompat.getColor(this, R.color.warning)
                }
                findViewById<TitleView>(R.id.titleUpload).setTitleText(getString(R.string.upload_exception_title))
                findViewById<TitleView>(R.id.titleUpload).setBackgroundResource(R.color.warning)
                findViewById<Button>(R.id.btnUpload).setBackgroundResource(R.drawable.btn_warning_shape)
            }

            findViewById<Button>(R.id.btnUpload).setOnClickListener {
                val btnUpload = findViewById<Button>(R.id.btnUpload)
                // Turning clicks off before calling the presenter stops repeated taps from sending
                // the same upload twice, until activeButton turns them back on.
                btnUpload.isClickable = false
                presenter.uploadMessage()
            }
        }
    }
    /**
     * The only way to close this dialog is confirm, which finishes all temporary activities
     * without starting another screen.
     */
    override fun showUploadExceptionSuccessDialog() {
        AlertDialog.Builder(this)
                .setMessage(R.string.exception_upload_success)
                .setPositiveButton(R.string.confirm) { _, _ -> ActivityStack.finishAllTemp() }
                .setCancelable(false)
                .create()
                .show()
    }
}
