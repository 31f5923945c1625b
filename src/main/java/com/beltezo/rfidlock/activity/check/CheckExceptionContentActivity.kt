/*
 * Collects the exception description for a lock check and passes it on to the location step. The
 * companion start puts the two models and the quit flag into extras; BaseProgressActivity.onCreate
 * reads the two model keys back. Next sends the typed text to the presenter, which can call
 * navigateToGetLocation on this view. Back either clears the temporary activities or reopens the
 * lock list.
 */
package com.beltezo.rfidlock.activity.check

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.Button
import android.widget.EditText
import com.beltezo.rfidlock.R
import com.beltezo.rfidlock.activity.nfc.ExceptionActivity
import com.beltezo.rfidlock.model.LogisticModel
import com.beltezo.rfidlock.model.UploadModel
import com.beltezo.rfidlock.presenter.check.LockNumberPresenter
import com.beltezo.rfidlock.util.ActivityNavigator
import com.beltezo.rfidlock.util.ActivityStack
import com.beltezo.rfidlock.view.exception.ExceptionContract

class CheckExceptionContentActivity : ExceptionActivity(),
        ExceptionContract.ExceptionView {
    companion object {
        fun start(context: Context, logisticModel: LogisticModel,
                  uploadModel: UploadModel, isQuitToMain: Boolean = false) {
            val intent = Intent(context, CheckExceptionContentActivity::class.java)
            intent.putExtra("logistic_model", logisticModel)
            intent.putExtra("upload_model", uploadModel)
            intent.putExtra("is_quit_to_main", isQuitToMain)
            context.startActivity(intent)
        }
    }

    /**
     * Nullable and assigned in onCreate, so a click while it is still null does nothing because of
     * the safe call.
     */
    private var mPresenter: ExceptionContract.ExceptionPresenter? = null

    override fun load() {
        findViewById<Button>(R.id.btnPreviewRecord).setOnClickListener {
            CheckLastRecordActivity.start(this, logisticModel, uploadModel)
        }
        findViewById<Button>(R.id.btnNextStep).setOnClickListener {
            mPresenter?.checkException(findViewById<EditText>
            (R.id.etExceptionContent).text.toString())
        }
    }

    override fun navigateToGetLocation(exception: String) {
        // Throws if no upload model came with the intent; the text is stored on the model before
        // the model goes to the location screen.
        uploadModel!!.exceptionContent = exception
        ActivityNavigator.navigate(this, CheckGetLocationActivity::class.java.name,
                logisticModel, uploadModel)
        finish()
    }

    override fun back() {
        // CheckExceptionScanLockActivity starts this screen with true, so back from there calls
        // ActivityStack.finishAllTemp instead of reopening the lock list.
        if (isQuitToMain) {
            ActivityStack.finishAllTemp()
        } else {
            CheckLockListActivity.start(this, logisticModel, true)
            finish()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mPresenter = LockNumberPresenter(this, this)
        mPresenter?.start()
    }
}
