/*
 * Hands the logistic and upload models given at construction to ActivityNavigator, naming
 * OpenGetLocationActivity by its class name as the destination.
 */
package com.beltezo.rfidlock.presenter2

import android.content.Context
import com.beltezo.rfidlock.activity.open.OpenGetLocationActivity
import com.beltezo.rfidlock.lock.NavigateContract
import com.beltezo.rfidlock.model.LogisticModel
import com.beltezo.rfidlock.model.UploadModel
import com.beltezo.rfidlock.util.ActivityNavigator

class GetLocationNavigationPresenter(private val context: Context, private val view: NavigateContract.NavigateView, private val logisticModel: LogisticModel, private val uploadModel: UploadModel) : NavigateContract.NavigatePresenter {

    override fun navigate() {
        val navigationClass = OpenGetLocationActivity::class.java.name
        ActivityNavigator.navigate(context, navigationClass, logisticModel, uploadModel)
    }
}
