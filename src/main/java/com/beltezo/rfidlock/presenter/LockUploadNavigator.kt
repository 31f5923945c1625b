/*
 * Opens the lock upload screen with the order, the upload and the retry flag. It returns without
 * navigating if either model is null.
 */
package com.beltezo.rfidlock.presenter

import android.content.Context
import com.beltezo.rfidlock.activity.lock.LockUploadActivity
import com.beltezo.rfidlock.model.LogisticModel
import com.beltezo.rfidlock.model.UploadModel
import com.beltezo.rfidlock.util.ActivityNavigator
import com.beltezo.rfidlock.view.order.LockListNavigationContract

class LockUploadNavigator(
        private val context: Context,
        private val view: LockListNavigationContract.LockListNavigationView,
        private val logistic: LogisticModel?,
        private val upload: UploadModel?) : LockListNavigationContract.LockListNavigationPresenter {

    override fun navigate(isRetry: Boolean) {
        // Both nullable models are checked before navigation, so the target screen always receives
        // non-null values.
        logistic ?: return

        upload ?: return

        ActivityNavigator.navigate(context,
                LockUploadActivity::class.java.name,
                logistic,
                upload,
                isRetry)
    }
}
