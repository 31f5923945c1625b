/*
 * Drives the lock list screen for one logistic order. start creates the list, hands it to the view
 * and calls refresh. refresh fills that same list from the server, writes the uploaded and total
 * counts for electronic and ordinary locks back onto the shared LogisticModel, and calls doneSeal
 * by itself once every expected lock is uploaded. doneSeal moves the order to the PROCESSING
 * state. isFinish uses the same count rule on request, so start must run before isFinish or
 * refresh because mLockList is lateinit.
 */
package com.beltezo.rfidlock.presenter

import android.content.Context
import com.beltezo.rfidlock.model.LockModel
import com.beltezo.rfidlock.model.LogisticModel
import com.beltezo.rfidlock.network.ResponseCallback
import com.beltezo.rfidlock.network.RemoteApi
import com.beltezo.rfidlock.types.LockType
import com.beltezo.rfidlock.types.LogisticStateType
import com.beltezo.rfidlock.view.order.LockSealContract

/**
 * <pre>
 *     desc   : 订单锁列表页面处理类
 * </pre>
 */
class LockListPresenter(
        private val context: Context,
        private val view: LockSealContract.View,
        private val logistic: LogisticModel) : LockSealContract.Presenter {

    /**
     * 锁列表
     */
    private lateinit var mLockList: ArrayList<LockModel>


    /**
     * Asks the server to set the order to PROCESSING; the done dialog appears only after the
     * server confirms, and a failure shows the server message instead.
     */
    override fun doneSeal() {
        view.showProgress()
        RemoteApi.changeStatus(context,
                logistic.id,
                LogisticStateType.PROCESSING,
                object : ResponseCallback<String> {
                    override fun onSuccess(response: String) {
                        view.hideProgress()
                        view.showDoneDialog()
                    }

                    override fun onFailure(message: String?, code: Int) {
                        view.hideProgress()
                        view.showMessage(message)
                    }
                })
    }

    /**
     * Finished means one of two cases. With maxLock 0, every lock in a non-empty list must be
     * uploaded: 3 of 3 gives true. With maxLock above 0, the uploaded count must equal maxLock:
     * maxLock 4 with 3 uploaded gives false. An empty list is never finished.
     */
    override fun isFinish(): Boolean {
        if (mLockList.isEmpty()) return false

        if (logistic.maxLock == 0
                && mLockList.filter { it.isUploaded }.size == mLockList.size) {
            return true
        }

        // Reached only when maxLock is 0 and some lock is still not uploaded.
        if (logistic.maxLock == 0) return false

        return mLockList.filter { it.isUploaded }.size == logistic.maxLock
    }

    override fun refresh() {
        view.showLoading()
        RemoteApi.logisticLockList(context,
                logistic.id,
                object : ResponseCallback<ArrayList<LockModel>> {
                    override fun onSuccess(response: ArrayList<LockModel>) {
                        view.hideLoading()
                        // Clearing and adding in place keeps the instance the view was given in
                        // start.
                        mLockList.clear()
                        mLockList.addAll(response)

                        // update locks info
                        logistic.uploadedOrdinaryLock = mLockList.filter {
                            it.isUploaded && it.type == LockType.Ordinary.lockType
                        }.size
                        // The totals are taken from the per-type maxima, not counted from the
                        // list.
                        logistic.totalOrdinaryLock = logistic.maxOrdinaryLock
                        logistic.uploadedRFIDLock = mLockList.filter {
                            it.isUploaded && it.type == LockType.Electronic.lockType
                        }.size
                        logistic.totalRFIDLock = logistic.maxRFIDLock
                        view.updateLockMessage(logistic.uploadedRFIDLock,
                                logistic.totalRFIDLock,
                                logistic.uploadedOrdinaryLock,
                                logistic.totalOrdinaryLock)

                        // means total locks are set, check the current lock upload status
                        if (logistic.maxLock != 0 && mLockList.filter { it.isUploaded }.size == logistic.maxLock) {
                            doneSeal()
                        }
                    }

                    override fun onFailure(message: String?, code: Int) {
                        view.hideLoading()
                        view.showMessage(message)
                    }

                })
    }

    override fun start() {
        // Must run before refresh or isFinish, since both read mLockList.
        mLockList = ArrayList()

        view.load(mLockList)

        refresh()
    }
}
