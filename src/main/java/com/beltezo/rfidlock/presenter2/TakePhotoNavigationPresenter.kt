/*
 * Sends the user to OpenTakePhotoActivity through ActivityNavigator with the logistic and upload
 * models and the retry flag. Both models are nullable, and if either is null, navigate does
 * nothing.
 */
package com.beltezo.rfidlock.presenter2

import android.content.Context
import com.beltezo.rfidlock.activity.open.OpenTakePhotoActivity
import com.beltezo.rfidlock.lock.NavigateBooleanContract
import com.beltezo.rfidlock.model.LogisticModel
import com.beltezo.rfidlock.model.UploadModel
import com.beltezo.rfidlock.util.ActivityNavigator

class TakePhotoNavigationPresenter(private val context: Context, private val view: NavigateBooleanContract.NavigateBooleanView,
                                   private val logisticModel: LogisticModel?, private val uploadModel: UploadModel?) : NavigateBooleanContract.NavigateBooleanPresenter {


    override fun navigate(isRetry: Boolean) {
        logisticModel?.let { logistic ->
            uploadModel?.let { upload ->
                val navigationClass = OpenTakePhotoActivity::class.java.name
                // The retry flag is passed on to ActivityNavigator unchanged.
                ActivityNavigator.navigate(context, navigationClass, logistic, upload, isRetry)
            }
        }
    }
}
