/*
 * Collects free-text exception content for a lock-opening record. On create it builds an
 * ExceptionPresenterImpl and starts it. The next-step button hands the typed text to the
 * presenter's checkException. The navigateToGetLocation callback then stores the text on the
 * upload model, forwards both models to OpenGetLocationActivity and closes this screen. Back
 * either clears the temporary activity stack or reopens the lock list, depending on the
 * quit-to-main flag.
 */
package com.beltezo.rfidlock.activity.open

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.Button
import android.widget.EditText
import com.beltezo.rfidlock.R
import com.beltezo.rfidlock.activity.check.CheckLastRecordActivity
import com.beltezo.rfidlock.activity.nfc.ExceptionActivity
import com.beltezo.rfidlock.lock.ExceptionContract.ExceptionPresenter
import com.beltezo.rfidlock.lock.ExceptionContract.ExceptionView
import com.beltezo.rfidlock.model.LogisticModel
import com.beltezo.rfidlock.model.UploadModel
import com.beltezo.rfidlock.presenter2.ExceptionPresenter as ExceptionPresenterImpl
import com.beltezo.rfidlock.util.ActivityNavigator
import com.beltezo.rfidlock.util.ActivityStack

class OpenExceptionContentActivity : ExceptionActivity(), ExceptionView {

    private var presenter: ExceptionPresenter? = null

    companion object {
        /**
         * Extras go under the keys logistic_model, upload_model and is_quit_to_main. isQuitToMain
         * defaults to false, so callers that omit it get the lock-list back behaviour.
         */
        fun start(context: Context, logisticModel: LogisticModel, uploadModel: UploadModel, isQuitToMain: Boolean = false) {
            val intent = Intent(context, OpenExceptionContentActivity::class.java)
            intent.putExtra("logistic_model", logisticModel)
            intent.putExtra("upload_model", uploadModel)
            intent.putExtra("is_quit_to_main", isQuitToMain)
            context.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        presenter = ExceptionPresenterImpl(this, this)
        presenter?.start()
    }

    override fun back() {
        // The flag is true when this screen is opened from the exception scan screen; then every
        // temporary activity is finished instead of reopening the lock list.
        if (isQuitToMain) {
            ActivityStack.finishAllTemp()
        } else {
            OpenLockListActivity.start(this, logisticModel, true)
            finish()
        }
    }

    override fun load() {
        findViewById<Button>(R.id.btnPreviewRecord).setOnClickListener { CheckLastRecordActivity.start(this@OpenExceptionContentActivity, logisticModel, uploadModel) }

        // The EditText is read at click time, so the presenter always gets the current text.
        findViewById<Button>(R.id.btnNextStep).setOnClickListener { presenter?.checkException(findViewById<EditText>(R.id.etExceptionContent).text.toString()) }
    }

    override fun navigateToGetLocation(exception: String) {
        // Set before navigating so the next screen receives the text inside uploadModel.
        uploadModel.exceptionContent = exception

        ActivityNavigator.navigate(this@OpenExceptionContentActivity, OpenGetLocationActivity::class.java.name, logisticModel, uploadModel)
        finish()
    }
}
