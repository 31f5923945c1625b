/*
 * Runs the upload screen for an open-lock record, reading the inherited logisticModel and
 * uploadModel. onCreate styles the screen in the warning colours when uploadModel.isException is
 * set, wires the Upload button to presenter.uploadMessage(), and only then builds the
 * UploadRecordPresenter. The UploadView overrides report which extras are enabled, open the
 * location, note and photo screens, show progress and re-enable the button. Every screen launch
 * here is skipped unless both inherited models are non-null.
 */
package com.beltezo.rfidlock.activity.open

import android.content.DialogInterface
import android.os.Build
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v7.app.AlertDialog
import com.beltezo.rfidlock.R
import com.beltezo.rfidlock.activity.nfc.BaseProgressActivity
import com.beltezo.rfidlock.lock.UploadContract.UploadPresenter
import com.beltezo.rfidlock.lock.UploadContract.UploadView
import com.beltezo.rfidlock.model.FeatureModel
import com.beltezo.rfidlock.presenter2.UploadRecordPresenter
import com.beltezo.rfidlock.util.ActivityNavigator
import com.beltezo.rfidlock.util.ActivityStack
import kotlinx.android.synthetic.main.activity_upload.*

class OpenUploadActivity : BaseProgressActivity(), UploadView {
    
    // Assigned at the end of onCreate, after setupUploadButton. This works because the click
    // listener that reads it cannot fire until onCreate has returned.
    private lateinit var presenter: UploadPresenter
    
    // Undoes the isClickable = false set in the click listener, so another upload can only start
    // after this is called.
    override fun activeButton() {
        btnUpload.isClickable = true
    }
    
    // Returns to OpenLockListActivity with the same logistic model and exception flag, then
    // finishes this screen. If either model is null, nothing happens and the screen stays open.
    override fun back() {
        val logisticModel = this.logisticModel
        
        if (logisticModel != null) {
            val uploadModel = this.uploadModel
            
            uploadModel?.let {
                OpenLockListActivity.start(this, logisticModel, uploadModel.isException)
                finish()
            }
        }
    }
    
    // All three isShow checks use the "open" feature group, with the keys open_location, open_note
    // and open_photo.
    override fun isShowAddress(): Boolean {
        return FeatureModel.checkFeature(this, "open", "open_location")
    }
    
    override fun isShowNote() = FeatureModel.checkFeature(this, "open", "open_note")
    
    override fun isShowPhotos() = FeatureModel.checkFeature(this, "open", "open_photo")
    
    // navigateToNote and navigateToTakePhoto pass the same arguments, including the trailing true;
    // only the target activity class differs.
    override fun navigateToGetLocation() {
        val logisticModel = this.logisticModel
        
        if (logisticModel != null) {
            val uploadModel = this.uploadModel
            
            uploadModel?.let {
                ActivityNavigator.processNavigate(this, OpenGetLocationActivity::class.java,
                        logisticModel, it, true)
            }
        }
    }

    // The dialog cannot be cancelled, so the user must press confirm. Confirming calls
    // ActivityStack.finishAllTemp first and only then starts OpenLockListActivity.
    override fun navigateToLockList() {
       AlertDialog.Builder(this)
           .setMessage(R.string.is_continued_check_in)
           .setPositiveButton(R.string.confirm) { _, _ ->
               ActivityStack.finishAllTemp()
               
               val logisticModel = this.logisticModel
               
               if (logisticModel != null) {
                   val uploadModel = this.uploadModel
                   
                   uploadModel?.let {
                       OpenLockListActivity.start(this,
                               logisticModel, uploadModel.isException)
                       
                   }
               }
           }
           .setCancelable(false)
           .create()
           .show()
    }
    
    override fun navigateToNote() {
        val logisticModel = this.logisticModel
        
        if (logisticModel != null) {
            val uploadModel = this.uploadModel
            
            uploadModel?.let {
                ActivityNavigator.processNavigate(this, OpenNoteActivity::class.java,
                        logisticModel, it, true)
            }
        }
    }

    override fun navigateToTakePhoto() {
        val logisticModel = this.logisticModel
        
        if (logisticModel != null) {
            val uploadModel = this.uploadModel
            
            uploadModel?.let {
                ActivityNavigator.processNavigate(this, OpenTakePhotoActivity::class.java,
                        logisticModel, it, true)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        
        setupUploadButton()
        
        presenter = UploadRecordPresenter(this, this, logisticModel, uploadModel)
    }
    
    override fun showProgress() {
        super.showProgress(R.string.uploading, false)
    }
    
    override fun showUploadExceptionSuccessDialog() {
        AlertDialog.Builder(this)
                .setMessage(R.string.exception_upload_success)
                .setPositiveButton(R.string.confirm, ExceptionUploadSuccessDialogClickListener)
                .setCancelable(false)
                .create()
                .show()
    }
    
    // A singleton that holds no reference to the activity; its only action is
    // ActivityStack.finishAllTemp.
    private object ExceptionUploadSuccessDialogClickListener : DialogInterface.OnClickListener {
        override fun onClick(dialog: DialogInterface, which: Int) {
            ActivityStack.finishAllTemp()
        }
    }
    
    // When uploadModel is null nothing is configured, so the button gets no listener and an upload
    // cannot be started from it.
    private fun setupUploadButton() {
        val uploadModel = this.uploadModel
        
        if (uploadModel != null) {
            // Exception uploads use the warning colour scheme
            if (uploadModel.isException) {
                // Window.statusBarColor exists only from API 21, so older devices keep their
                // status bar colour while the title and button still change.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    window.statusBarColor = ContextCompat.getColor(this, R.color.warning)
                }
    
                titleUpload.setTitleText(getString(R.string.upload_exception_title))
                titleUpload.setBackgroundResource(R.color.warning)
                btnUpload.setBackgroundResource(R.drawable.btn_warning_shape)
            }
            
            btnUpload.setOnClickListener {
                // The button is disabled before the call so that repeated taps cannot start
                // overlapping uploads; activeButton turns it back on.
                btnUpload.isClickable = false
                
                presenter.uploadMessage()
            }
        }
    }
}
