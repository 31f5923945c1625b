/*
 * Looks up a logistic by the number the user entered and hands the result to the view so it can
 * open that logistic's lock list. Empty input is rejected before any request, and progress is
 * shown while the request runs. start only asks the view to load.
 */
package com.beltezo.rfidlock.presenter2

import android.content.Context
import android.text.TextUtils
import com.beltezo.rfidlock.R
import com.beltezo.rfidlock.lock.LockListContract
import com.beltezo.rfidlock.model.LogisticModel
import com.beltezo.rfidlock.network.RemoteApi
import com.beltezo.rfidlock.network.ResponseCallback

/**
 *
 * 通过物流单号查找物流单，并跳转到锁列表
 *
 */
class LogisticPresenter(private val mContext: Context,
                        private val mView: LockListContract.LockListView): LockListContract.LockListPresenter {

    override fun checkLogisticNumber(logisticNumber: String?) {
        // Null and empty input both stop here, so the toString call below never receives null.
        if(TextUtils.isEmpty(logisticNumber)) {
            mView.showMessage(R.string.order_num_empty)
            return
        }

        mView.showProgress()
        RemoteApi.findLogisticByNumber(mContext, logisticNumber.toString(), object : ResponseCallback<LogisticModel> {
            override fun onFailure(errmsg: String?, errcode: Int) {
                mView.hideProgress()
                mView.showMessage(errmsg)
            }

            override fun onSuccess(response: LogisticModel) {
                mView.hideProgress()
                mView.navigateToLockList(response)
            }

        })
    }

    override fun start() {
        mView.load()
    }
}
