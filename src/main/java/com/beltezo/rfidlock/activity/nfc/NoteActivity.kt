/*
 * Abstract screen for entering a note on an upload. It reads a LogisticModel, an UploadModel and
 * an "is_retry" flag from the intent, then shows the order and lock numbers with any existing
 * note. The next-step button writes the edited text back into uploadModel before calling the
 * subclass's next(), and every back press goes to the subclass's back().
 */
package com.beltezo.rfidlock.activity.nfc

import android.os.Bundle

import com.beltezo.rfidlock.R
import com.beltezo.rfidlock.RFIDApplication
import com.beltezo.rfidlock.activity.BaseActivity
import com.beltezo.rfidlock.model.LogisticModel
import com.beltezo.rfidlock.model.UploadModel
import com.beltezo.rfidlock.util.ActivityStack

import kotlinx.android.synthetic.main.activity_note.*

abstract class NoteActivity : BaseActivity() {
    var logisticModel: LogisticModel? = null
    var uploadModel: UploadModel? = null
    var isRetry: Boolean = false

    var rfidApplication: RFIDApplication? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_note)
        ActivityStack.addTempActivity(this)
        // A missing extra makes these non-null casts throw, so callers must pass both models.
        logisticModel = intent.getSerializableExtra("logistic_model") as LogisticModel
        uploadModel = intent.getSerializableExtra("upload_model") as UploadModel
        // Defaults to false when the caller omits "is_retry".
        isRetry = intent.getBooleanExtra("is_retry", false)
        rfidApplication = application as RFIDApplication
        initViews()
    }

    override fun onDestroy() {
        super.onDestroy()
        ActivityStack.removeTempActivity(this)

    }

    private fun initViews() {
        if (uploadModel != null) {
            ttvOrderNumber.setContent(uploadModel!!.logisticNumber)
            ttvLockNumber.setContent(uploadModel!!.lockNumber)
            etNote.setText(uploadModel!!.note)
        }
        btnNextStep.setOnClickListener{
            if (uploadModel != null) {
                // The note is stored on the same UploadModel instance before next() runs, so the
                // subclass sees the edited text.
                uploadModel!!.note = etNote.text.toString()
            }
            next()
        }
    }

    abstract fun back()
    abstract fun next()

    override fun onBackPressed() {
        back()
    }
}
