/*
 * Opens the check flow's upload screen. It forwards the logistic and upload models and the retry
 * flag to the activity navigator, naming the activity by its class name.
 */
package com.beltezo.rfidlock.presenter.check

import android.content.Context
import com.beltezo.rfidlock.activity.check.CheckUploadActivity
import com.beltezo.rfidlock.model.LogisticModel
import com.beltezo.rfidlock.model.UploadModel
import com.beltezo.rfidlock.util.ActivityNavigator
import com.beltezo.rfidlock.view.exception.FlagNavigationContract

class UploadPresenter(mContext: Context,
                      mView: FlagNavigationContract.FlagNavigationView,
                      logistic: LogisticModel?,
                      upload: UploadModel?) :
        FlagNavigationContract.FlagNavigationPresenter {
    private val context = mContext
    private val view = mView
    private val logistic = logistic
    private val upload = upload

    override fun navigate(isRetry: Boolean) {
        // When either nullable model is null, nothing happens and the caller gets no sign that
        // navigation was skipped.
        if (logistic != null && upload != null) {
            val activity = CheckUploadActivity::class.java.name
            ActivityNavigator.navigate(context, activity, logistic, upload, isRetry)
        }
    }
}
