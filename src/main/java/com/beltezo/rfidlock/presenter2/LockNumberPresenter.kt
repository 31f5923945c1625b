/*
 * Looks up a lock by number and RFID on the server. On success it builds an UploadModel from the
 * reply and passes it, with the reply's logistic, to the view for navigation. Progress is shown
 * before the call and hidden in both callbacks.
 */
package com.beltezo.rfidlock.presenter2

import android.content.Context
import com.beltezo.rfidlock.lock.LockNumberContract
import com.beltezo.rfidlock.model.LockAndLogisticModel
import com.beltezo.rfidlock.model.UploadModel
import com.beltezo.rfidlock.network.RemoteApi
import com.beltezo.rfidlock.network.ResponseCallback
import com.beltezo.rfidlock.types.LockType

class LockNumberPresenter(private val context: Context, private val view: LockNumberContract.LockNumberView) : LockNumberContract.LockNumberPresenter {

    override fun checkLockNumber(lockType: LockType, lockNumber: String, rfid: String) {
        view.showProgress()
        RemoteApi.getLockAndLogistic(context, lockNumber, rfid, object : ResponseCallback<LockAndLogisticModel> {
            override fun onFailure(message: String?, statusCode: Int) {
                view.hideProgress()
                view.showMessage(message)
            }

            override fun onSuccess(response: LockAndLogisticModel) {
                view.hideProgress()
                // Fields are copied from the response: the logistic number and the lock's number,
                // RFID and type, converted through LockType.getType. isException is always true
                // for models built here.
                val model = UploadModel()
                model.logisticNumber = response.logistic.number
                model.lockNumber = response.lock.number
                model.lockRFID = response.lock.rfid
                model.lockType = LockType.getType(response.lock.type)
                model.isException = true
                view.navigateToExceptionContent(response.logistic, model)
            }
        })
    }
}
