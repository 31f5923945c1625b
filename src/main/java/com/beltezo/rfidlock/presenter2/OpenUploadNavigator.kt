/*
 * Opens the upload screen of the open process with the logistic, the upload data and the retry
 * flag, and does nothing when either model is null.
 */
package com.beltezo.rfidlock.presenter2

import android.content.Context
import com.beltezo.rfidlock.activity.open.OpenUploadActivity
import com.beltezo.rfidlock.lock.RefreshContract
import com.beltezo.rfidlock.model.LogisticModel
import com.beltezo.rfidlock.model.UploadModel
import com.beltezo.rfidlock.util.ActivityNavigator

class OpenUploadNavigator (private val mContext: Context,
                           private val mView: RefreshContract.RefreshView,
                           private val logisticModel: LogisticModel?,
                           private val uploadModel: UploadModel?) : RefreshContract.RefreshPresenter {

    override fun navigate(isRetry: Boolean) {
        // The models never change after construction, so this check gives the same answer on every
        // call.
        if(logisticModel != null && uploadModel != null) {
            ActivityNavigator.navigate(mContext, OpenUploadActivity::class.java.name, logisticModel, uploadModel, isRetry)
        }
    }
}
