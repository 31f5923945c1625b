/*
 * Lists the locks of one logistic order, keeps upload counts on the shared LogisticModel and marks
 * the order opened when unsealing finishes. start creates the list and hands that same instance to
 * the view before refresh fills it, so refresh changes it in place rather than replacing it.
 * refresh and doneUnSeal each make one server call and report failures through the view.
 */
package com.beltezo.rfidlock.presenter2

import android.content.Context
import com.beltezo.rfidlock.lock.UnsealContract
import com.beltezo.rfidlock.model.LockModel
import com.beltezo.rfidlock.model.LogisticModel
import com.beltezo.rfidlock.network.RemoteApi
import com.beltezo.rfidlock.network.ResponseCallback
import com.beltezo.rfidlock.types.LockType
import com.beltezo.rfidlock.types.LogisticStateType

class LogisticLockPresenter(private val context: Context, private val view: UnsealContract.UnsealView, val logisticModel: LogisticModel) : UnsealContract.UnsealPresenter {

    /**
     * Initialised only in start, so a refresh reply that arrives before start has run fails when
     * it touches this list.
     */
    private lateinit var lockList: ArrayList<LockModel>

    override fun start(checkDone: Boolean) {
        this.lockList = ArrayList()
        view.load(lockList)
        refresh(checkDone)
    }

    override fun refresh(checkDone: Boolean) {
        view.showLoading()
        RemoteApi.logisticLockList(context, logisticModel.id, object : ResponseCallback<ArrayList<LockModel>> {
            override fun onFailure(message: String?, statusCode: Int) {
                view.hideLoading()
                view.showMessage(message)
            }

            override fun onSuccess(response: ArrayList<LockModel>) {
                view.hideLoading()
                // Clearing and refilling keeps the list object the view already holds.
                lockList.clear()
                lockList.addAll(response)
                // Written into logisticModel, so other holders of that model see the counts. For
                // example, [ordinary uploaded, ordinary not, electronic uploaded] gives ordinary 1
                // of 2 and RFID 1 of 1; locks of other types count toward neither.
                logisticModel.uploadedOrdinaryLock = lockList.count { it.isUploaded && it.type == LockType.Ordinary.lockType }
                logisticModel.totalOrdinaryLock = lockList.count { it.type == LockType.Ordinary.lockType }
                logisticModel.uploadedRFIDLock = lockList.count { it.isUploaded && it.type == LockType.Electronic.lockType }
                logisticModel.totalRFIDLock = lockList.count { it.type == LockType.Electronic.lockType }
                view.updateLockMessage(logisticModel.uploadedRFIDLock, logisticModel.totalRFIDLock, logisticModel.uploadedOrdinaryLock, logisticModel.totalOrdinaryLock)
                // With checkDone false, the dialog appears once every lock is uploaded; an empty
                // list also qualifies, since 0 equals a size of 0.
                if (!checkDone) {
                    if (lockList.count { it.isUploaded } == lockList.size) {
                        view.showIsDoneDialog()
                    }
                }
            }
        })
    }

    override fun doneUnSeal() {
        view.showProgress()
        // Moves the order to OPENED; the response string itself is not read.
        RemoteApi.changeStatus(context, logisticModel.id, LogisticStateType.OPENED, object : ResponseCallback<String> {

            override fun onFailure(message: String?, statusCode: Int) {
                view.hideProgress()
                view.showMessage(message)
            }

            override fun onSuccess(response: String) {
                view.hideProgress()
                view.showDoneDialog()
            }
        })
    }
}
