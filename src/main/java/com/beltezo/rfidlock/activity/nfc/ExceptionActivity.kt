/*
 * Base screen for reporting an exception. onCreate takes the logistic model, the upload model and
 * a quit-to-main flag from the launching intent. It registers the activity with ActivityStack
 * until onDestroy removes it, and on API 21 and later it paints the status bar in the warning
 * colour. The title bar's back button and the system back key both lead to the subclass's back().
 */
package com.beltezo.rfidlock.activity.nfc

import android.os.Build
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.view.View
import com.beltezo.rfidlock.R
import com.beltezo.rfidlock.activity.BaseActivity
import com.beltezo.rfidlock.model.LogisticModel
import com.beltezo.rfidlock.model.UploadModel
import com.beltezo.rfidlock.util.ActivityStack
import kotlinx.android.synthetic.main.activity_exception_content.*

abstract class ExceptionActivity : BaseActivity() {

    abstract fun back()

    lateinit var logisticModel: LogisticModel

    lateinit var uploadModel: UploadModel

    var isQuitToMain = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_exception_content)
        ActivityStack.addTempActivity(this)

        // A missing or null extra makes these non-null casts throw, so callers must put both
        // models in the intent.
        logisticModel = intent.getSerializableExtra("logistic_model") as LogisticModel
        uploadModel = intent.getSerializableExtra("upload_model") as UploadModel
        isQuitToMain = intent.getBooleanExtra("is_quit_to_main", false)

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.statusBarColor = ContextCompat.getColor(this, R.color.warning)
        }

        titleReport.setIsBackButtonActive(true)
        titleReport.setBackButtonIcon(R.drawable.ic_expand_more_white_48dp)
        titleReport.setBackButtonOnClickListener(View.OnClickListener {
            onBackPressed()
        })
    }

    override fun onDestroy() {
        super.onDestroy()
        ActivityStack.removeTempActivity(this)
    }

    override fun onBackPressed() {
        back()
    }
}
