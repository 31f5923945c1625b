/*
 * Loads the locks of one logistic record, counts uploaded and total locks by type into that
 * record, and shows the counts. It can also mark the record as processing on the server. start
 * must run first, because it creates the list handed to the view, and refresh then fills that same
 * list in place.
 */
package com.beltezo.rfidlock.presenter.check

import android.content.Context
import com.beltezo.rfidlock.model.LockModel
import com.beltezo.rfidlock.model.LogisticModel
import com.beltezo.rfidlock.network.RemoteApi
import com.beltezo.rfidlock.network.ResponseCallback
import com.beltezo.rfidlock.types.LockType
import com.beltezo.rfidlock.types.LogisticStateType
import com.beltezo.rfidlock.view.exception.CheckInContract

class LogisticLockPresenter(mContext: Context, mView: CheckInContract.CheckInView, logisticModel: LogisticModel) : CheckInContract.CheckInPresenter {
    private val context = mContext
    private val view = mView
    val logisticModel = logisticModel
    /**
     * Created by start; calling refresh before start fails because this lateinit list is not yet
     * set.
     */
    private lateinit var mLockList: ArrayList<LockModel>

    override fun doneCheckIn() {
        view.showProgress()
        // Sets the record's state to PROCESSING; success shows the done dialog and failure shows
        // the server's message.
        RemoteApi.changeStatus(context, logisticModel.id, LogisticStateType.PROCESSING,
                object : ResponseCallback<String> {
                    override fun onFailure(message: String?, code: Int) {
                        view.hideProgress()
                        view.showMessage(message)
                    }

                    override fun onSuccess(response: String) {
                        view.hideProgress()
                        view.showDoneDialog()
                    }
                })
    }

    override fun refresh(isLeave: Boolean) {
        view.showLoading()
        RemoteApi.logisticLockList(context, logisticModel.id,
                object : ResponseCallback<ArrayList<LockModel>> {
                    override fun onFailure(message: String?, code: Int) {
                        view.hideLoading()
                        view.showMessage(message)
                    }

                    override fun onSuccess(response: ArrayList<LockModel>) {
                        view.hideLoading()
                        // Clearing and refilling keeps the same list object the view received in
                        // start, so the view sees the new data without needing a new reference.
                        mLockList.clear()
                        mLockList.addAll(response)
                        // For example, two electronic locks with one uploaded plus one ordinary
                        // lock not uploaded give updateLockMessage(1, 2, 0, 1). Locks whose type
                        // is neither Ordinary nor Electronic are counted in none of the four
                        // values.
                        logisticModel.uploadedOrdinaryLock = (mLockList.filter { it.isUploaded && it.type == LockType.Ordinary.lockType }).count()
                        logisticModel.totalOrdinaryLock = (mLockList.filter { it.type == LockType.Ordinary.lockType }).count()
                        logisticModel.uploadedRFIDLock = (mLockList.filter { it.isUploaded && it.type == LockType.Electronic.lockType }).count()
                        logisticModel.totalRFIDLock = (mLockList.filter { it.type == LockType.Electronic.lockType }).count()
                        view.updateLockMessage(logisticModel.uploadedRFIDLock, logisticModel.totalRFIDLock, logisticModel.uploadedOrdinaryLock, logisticModel.totalOrdinaryLock)

                        // The dialog appears only when not leaving and every lock is uploaded, a
                        // condition that also holds for an empty list.
                        if (!isLeave && mLockList.filter { it.isUploaded }.count() == mLockList.size) {
                            view.showIsDoneDialog()
                        }
                    }
                })
    }

    override fun start(isLeave: Boolean) {
        mLockList = ArrayList<LockModel>()
        view.load(mLockList)
        refresh(isLeave)
    }
}
