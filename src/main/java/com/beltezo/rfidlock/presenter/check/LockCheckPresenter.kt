/*
 * Looks up a lock and its logistic record on the server from a lock number and an RFID, and shows
 * progress while the request runs. On success it fills a new upload model marked as an exception
 * with the lock's number, RFID and type and the logistic number. It then hands that model and the
 * logistic record to the view for navigation. On failure it shows the server's message.
 */
package com.beltezo.rfidlock.presenter.check

import android.content.Context
import com.beltezo.rfidlock.model.LockAndLogisticModel
import com.beltezo.rfidlock.model.UploadModel
import com.beltezo.rfidlock.network.RemoteApi
import com.beltezo.rfidlock.network.ResponseCallback
import com.beltezo.rfidlock.types.LockType
import com.beltezo.rfidlock.view.exception.LockCheckContract

class LockCheckPresenter(mContext: Context, mView: LockCheckContract.LockCheckView) :
        LockCheckContract.LockCheckPresenter {
    private val context = mContext
    private val view = mView

    override fun checkLockNumber(lockType: LockType, lockNumber: String, rfid: String) {
        view.showProgress()
        RemoteApi.getLockAndLogistic(context, lockNumber, rfid,
                object : ResponseCallback<LockAndLogisticModel> {
                    override fun onFailure(message: String?, code: Int) {
                        view.hideProgress()
                        view.showMessage(message)
                    }

                    override fun onSuccess(response: LockAndLogisticModel) {
                        view.hideProgress()
                        val upload = UploadModel()
                        upload.logisticNumber = response.logistic.number
                        upload.lockNumber = response.lock.number
                        upload.lockRFID = response.lock.rfid
                        // The type comes from the server's lock record, converted by
                        // LockType.getType.
                        upload.lockType = LockType.getType(response.lock.type)
                        upload.isException = true
                        view.navigateToExceptionContent(response.logistic, upload)
                    }
                }
        )
    }
}
