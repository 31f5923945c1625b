/*
 * Opens the note screen of the open process, passing the logistic, the upload data, the retry
 * flag, the application and three image views on to ActivityNavigator. Nothing happens unless both
 * models are non-null.
 */
package com.beltezo.rfidlock.presenter2

import android.content.Context
import android.widget.ImageView
import com.beltezo.rfidlock.RFIDApplication
import com.beltezo.rfidlock.activity.open.OpenNoteActivity
import com.beltezo.rfidlock.lock.ImageNavigateContract
import com.beltezo.rfidlock.model.LogisticModel
import com.beltezo.rfidlock.model.UploadModel
import com.beltezo.rfidlock.util.ActivityNavigator

class OpenNoteNavigator (private val mContext: Context,
                         private val mView: ImageNavigateContract.ImageNavigateView,
                         private val logisticModel: LogisticModel?,
                         private val uploadModel: UploadModel?) : ImageNavigateContract.ImageNavigatePresenter {

    override fun navigate(isRetry: Boolean, rfidApplication: RFIDApplication, ivOne: ImageView, ivTwo: ImageView, ivThree: ImageView) {
        // Both models are fixed in the constructor, so if either is null every call to navigate
        // does nothing.
        if(logisticModel != null && uploadModel != null) {
            ActivityNavigator.navigate(mContext, OpenNoteActivity::class.java.name, logisticModel, uploadModel, isRetry,
                rfidApplication, ivOne, ivTwo, ivThree)
        }
    }
}
