/*
 * Opens the photo screen for a lock, passing the order, the upload and the retry flag. It does
 * nothing unless both the logistic and the upload model are present.
 */
package com.beltezo.rfidlock.presenter

import android.content.Context
import com.beltezo.rfidlock.activity.lock.LockTakePhotoActivity
import com.beltezo.rfidlock.model.LogisticModel
import com.beltezo.rfidlock.model.UploadModel
import com.beltezo.rfidlock.util.ActivityNavigator
import com.beltezo.rfidlock.view.order.LockListNavContract

class LockTakePhotoNavigator(
        private val context: Context,
        private val view: LockListNavContract.LockListNavView,
        private val logistic: LogisticModel?,
        private val upload: UploadModel?) : LockListNavContract.LockListNavPresenter {

    override fun navigate(isRetry: Boolean) {
        // A missing order or upload makes navigate a silent no-op.
        logistic ?: return

        upload ?: return

        ActivityNavigator.navigate(context,
                LockTakePhotoActivity::class.java.name,
                logistic,
                upload,
                isRetry)
    }
}
