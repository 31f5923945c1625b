/*
 * Sends the check flow on to CheckNoteActivity. navigate hands ActivityNavigator the activity's
 * class name, both models, the retry flag, the application and the three image views.
 */
package com.beltezo.rfidlock.presenter.check

import android.content.Context
import android.widget.ImageView
import com.beltezo.rfidlock.RFIDApplication
import com.beltezo.rfidlock.activity.check.CheckNoteActivity
import com.beltezo.rfidlock.model.LogisticModel
import com.beltezo.rfidlock.model.UploadModel
import com.beltezo.rfidlock.util.ActivityNavigator
import com.beltezo.rfidlock.view.exception.ImageNavigationContract

class CheckNotePresenter(private val mContext: Context, private val mView: ImageNavigationContract.ImageNavigationView, private val logisticModel: LogisticModel?, private val uploadModel: UploadModel?) : ImageNavigationContract.ImageNavigationPresenter {
    override fun navigate(isRetry: Boolean, rfidApplication: RFIDApplication, ivOne: ImageView,
                          ivTwo: ImageView, ivThree: ImageView) {
        // If either model is null, nothing happens, so the view receives no feedback and stays on
        // the current screen.
        if (logisticModel != null && uploadModel != null) {
            val checkNoteActivityName = CheckNoteActivity::class.java.name
            ActivityNavigator.navigate(mContext, checkNoteActivityName, logisticModel, uploadModel,
                    isRetry, rfidApplication, ivOne, ivTwo, ivThree)

        }
    }
}
