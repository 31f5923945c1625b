/*
 * Opens the check flow's photo screen. It forwards the logistic and upload models and the retry
 * flag to the activity navigator, naming the activity by its class name.
 */
package com.beltezo.rfidlock.presenter.check

import android.content.Context
import com.beltezo.rfidlock.activity.check.CheckTakePhotoActivity
import com.beltezo.rfidlock.model.LogisticModel
import com.beltezo.rfidlock.model.UploadModel
import com.beltezo.rfidlock.util.ActivityNavigator
import com.beltezo.rfidlock.view.exception.ToggleNavigationContract

class TakePhotoPresenter(
        mContext: Context,
        mView: ToggleNavigationContract.ToggleNavigationView,
        logistic: LogisticModel?,
        upload: UploadModel?) :
        ToggleNavigationContract.ToggleNavigationPresenter {
    private val context = mContext
    private val view = mView
    private val logistic = logistic
    private val upload = upload

    override fun navigate(isRetry: Boolean) {
        // Both models are nullable; if either is null, navigate does nothing and no screen opens.
        if (logistic != null && upload != null) {
            val activity = CheckTakePhotoActivity::class.java.name
            ActivityNavigator.navigate(context, activity, logistic, upload, isRetry)
        }
    }
}
