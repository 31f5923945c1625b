/*
 * Shared base for the upload review screens. It loads activity_upload, reads the logistic and
 * upload models from the starting intent, and fills the summary rows from the upload model.
 * Subclasses decide through the isShow flags which optional sections appear. They also supply the
 * navigation run by the address, photo and note rows after a confirmation dialog. Each instance is
 * added to ActivityStack's temporary list on create and removed on destroy. The title back button
 * and the system back key both end in the abstract back.
 */
package com.beltezo.rfidlock.activity.nfc

import android.graphics.Color
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v7.app.AlertDialog
import android.text.method.ScrollingMovementMethod
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.beltezo.rfidlock.R
import com.beltezo.rfidlock.RFIDApplication
import com.beltezo.rfidlock.activity.BaseActivity
import com.beltezo.rfidlock.customview.CircularProgressDialog
import com.beltezo.rfidlock.customview.TitleView
import com.beltezo.rfidlock.customview.TopTipView
import com.beltezo.rfidlock.model.LogisticModel
import com.beltezo.rfidlock.model.UploadModel
import com.beltezo.rfidlock.util.ActivityStack

abstract class BaseProgressActivity : BaseActivity() {
    /**
     * Both models are filled from the intent extras in onCreate before setupViews reads them.
     */
    var logisticModel: LogisticModel? = null
    var uploadModel: UploadModel? = null
    var rfidApplication: RFIDApplication? = null

    abstract fun isShowAddress(): Boolean
    abstract fun isShowPhotos(): Boolean
    abstract fun isShowNote(): Boolean
    abstract fun navigateToGetLocation()
    abstract fun navigateToTakePhoto()
    abstract fun navigateToNote()
    abstract fun back()

    private var progressDialog: CircularProgressDialog? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_upload)
        // Registered before anything else can fail; onDestroy removes the same instance again.
        ActivityStack.addTempActivity(this)
        // The non-null casts throw if an extra is missing, so every starter must supply both
        // logistic_model and upload_model.
        logisticModel = intent.getSerializableExtra("logistic_model")
                as LogisticModel
        uploadModel = intent.getSerializableExtra("upload_model")
                as UploadModel
        rfidApplication = application as RFIDApplication
        // Runs last because setupViews reads uploadModel and rfidApplication, which are set just
        // above.
        setupViews()
    }

    private fun setupViews() {
        val model = uploadModel
        if (model != null) {
            findViewById<TopTipView>(R.id.ttvOrderNumber)
                    .setContent(model.logisticNumber)
            findViewById<TopTipView>(R.id.ttvLockNumber)
                    .setContent(model.lockNumber)
            // An exception upload always shows the address and photos even when the subclass turns
            // them off; the note row depends only on isShowNote.
            if (isShowAddress() || model.isException) {
                findViewById<TopTipView>(R.id.ttvAddress).visibility = View.VISIBLE
                findViewById<TopTipView>(R.id.ttvAddress).setContent(model.address)
            }
            if (isShowPhotos() || model.isException) {
                findViewById<LinearLayout>(R.id.llPhotos).visibility = View.VISIBLE
                // The photos come from the application object, not the intent; a null bitmap
                // leaves the image view empty.
                findViewById<ImageView>(R.id.ivOne).setImageBitmap(rfidApplication?.getPhoto1())
                findViewById<ImageView>(R.id.ivTwo).setImageBitmap(rfidApplication?.getPhoto2())
                findViewById<ImageView>(R.id.ivThree).setImageBitmap(rfidApplication?.getPhoto3())
            }
            if (isShowNote()) {
                findViewById<TopTipView>(R.id.ttvNote).visibility = View.VISIBLE
                findViewById<TopTipView>(R.id.ttvNote).setContent(model.note)
            }
            if (model.isException) {
                findViewById<LinearLayout>(R.id.llException).visibility = View.VISIBLE
                // A scrolling movement method lets long exception text scroll inside the text view
                // instead of being cut off.
                findViewById<TextView>(R.id.tvExceptionContent)?.movementMethod =
                        ScrollingMovementMethod.getInstance()
                findViewById<TextView>(R.id.tvExceptionContent)
                        ?.text = model.exceptionContent
            }
        }

        // These listeners are attached whether or not the section was made visible; confirming
        // hands control to the subclass's navigate method, and cancelling only closes the dialog.
        findViewById<TopTipView>(R.id.ttvAddress).setOnClickListener {
            AlertDialog.Builder(this)
                    .setMessage(R.string.is_re_located)
                    .setPositiveButton(R.string.confirm) { _, _ ->
                        navigateToGetLocation()
                    }
                    .setNegativeButton(R.string.cancel, null)
                    .create()
                    .show()
        }
        findViewById<LinearLayout>(R.id.llPhotos).setOnClickListener {
            AlertDialog.Builder(this)
                    .setMessage(R.string.is_re_photo)
                    .setPositiveButton(R.string.confirm) { _, _ ->
                        navigateToTakePhoto()
                    }
                    .setNegativeButton(R.string.cancel, null)
                    .create()
                    .show()
        }
        findViewById<TopTipView>(R.id.ttvNote).setOnClickListener {
            AlertDialog.Builder(this)
                    .setMessage(R.string.is_re_note)
                    .setPositiveButton(R.string.confirm) { _, _ ->
                        navigateToNote()
                    }
                    .setNegativeButton(R.string.cancel, null)
                    .create()
                    .show()
        }
        findViewById<TitleView>(R.id.titleUpload)
                .setBackButtonIcon(R.drawable.ic_expand_more_white_48dp)
        findViewById<TitleView>(R.id.titleUpload)
                .setBackButtonOnClickListener {
                    // Goes through onBackPressed, so the title button and the system back key both
                    // end in the subclass's back.
                    onBackPressed()
                }
    }

    override fun onDestroy() {
        super.onDestroy()
        ActivityStack.removeTempActivity(this)
    }

    override fun hideProgress() {
        // Does nothing if showProgress has never created the dialog.
        progressDialog?.dismiss()
    }

    override fun onBackPressed() {
        back()
    }

    /**
     * The dialog is built on the first call and reused afterwards, shown each time under the tag
     * loading.
     */
    override fun showProgress(messageId: Int, isCancelable: Boolean) {
        if (progressDialog == null) {
            progressDialog = CircularProgressDialog.newInstance(
                    Color.BLACK, ContextCompat.getColor(this, R.color.colorPrimary),
                    RFIDApplication.getInitialTimeoutMs(), false)
        }
        progressDialog?.show(supportFragmentManager, "loading")
    }
}
