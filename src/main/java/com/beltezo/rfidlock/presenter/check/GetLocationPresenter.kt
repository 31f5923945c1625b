/*
 * Opens the location screen of the check flow. It passes the logistic and upload models given at
 * construction to the activity navigator, naming the activity by its class name.
 */
package com.beltezo.rfidlock.presenter.check

import android.content.Context
import com.beltezo.rfidlock.activity.check.CheckGetLocationActivity
import com.beltezo.rfidlock.model.LogisticModel
import com.beltezo.rfidlock.model.UploadModel
import com.beltezo.rfidlock.util.ActivityNavigator
import com.beltezo.rfidlock.view.exception.SimpleNavigationContract

class GetLocationPresenter(
        mContext: Context,
        mView: SimpleNavigationContract.SimpleNavigationView,
        logisticModel: LogisticModel,
        uploadModel: UploadModel) :
        SimpleNavigationContract.SimpleNavigationPresenter {
    private val context = mContext
    private val view = mView
    private val logistic = logisticModel
    private val upload = uploadModel

    /**
     * No null check is needed here, unlike the photo and upload presenters, because both models
     * are non-null types.
     */
    override fun navigate() {
        val activity = CheckGetLocationActivity::class.java.name
        ActivityNavigator.navigate(context, activity, logistic, upload)
    }
}
