/*
 * Runs the unsealing flow for a lock that is either newly scanned or already known. For a new
 * lock, checkLockNumber fills uploadModel and asks the server for a first check, whose result
 * leads to a finish dialog, a warning that the lock is already uploaded, or the record page.
 * startUnSeal marks the logistic as processing before opening that page, and uploadException
 * reports an exception for the checked logistic and then calls startUnSeal. The record page opens
 * only when both logisticModel and uploadModel are non-null.
 */
package com.beltezo.rfidlock.presenter2

import android.content.Context
import com.beltezo.rfidlock.R
import com.beltezo.rfidlock.activity.open.OpenLastRecordActivity
import com.beltezo.rfidlock.lock.FinishContract
import com.beltezo.rfidlock.model.FirstCheckModel
import com.beltezo.rfidlock.model.LogisticModel
import com.beltezo.rfidlock.model.UploadModel
import com.beltezo.rfidlock.network.RemoteApi
import com.beltezo.rfidlock.network.ResponseCallback
import com.beltezo.rfidlock.types.LockType
import com.beltezo.rfidlock.types.LogisticStateType
import com.beltezo.rfidlock.types.ProcessState
import com.beltezo.rfidlock.util.ActivityNavigator

/**
 * 锁(新/旧)操作流程
 */
class LockOperationPresenter(val mContext: Context,
                             val mView: FinishContract.FinishView,
                             private val isNewLock : Boolean,
                             var logisticModel: LogisticModel?,
                             val uploadModel: UploadModel?) {

    /**
     * Set only by a successful first check; uploadException does nothing until it is set.
     */
    var firstCheckModel : FirstCheckModel? = null

    /**
     * 请求第一次检测
     *
     */
    private fun requestFirstCheck() {

        uploadModel?.let {
            mView.showLoading()
            RemoteApi.firstCheck(mContext, it.lockType, it.lockRFID, ProcessState.OPEN, object: ResponseCallback<FirstCheckModel> {
                override fun onFailure(errmsg: String?, errcode: Int) {
                    mView.hideLoading()
                    mView.showMessage(errmsg)
                }

                override fun onSuccess(response: FirstCheckModel) {
                    mView.hideLoading()
                    firstCheckModel = response
                    // Copies the server's logistic and lock numbers into uploadModel, and replaces
                    // logisticModel so later steps use the server's logistic.
                    it.logisticNumber = response.logistic.number
                    it.lockNumber = response.lock.number
                    logisticModel = response.logistic
                    // An existing logistic that is not in a new round shows the finish dialog;
                    // otherwise handleFirstCheck checks whether the lock is already uploaded.
                    if(logisticModel != null && !response.isNewRound) {
                        mView.showFinishDialog()
                    } else {
                        handleFirstCheck()
                    }
                }

            })
        }
    }

    internal fun handleFirstCheck() {
        // Opens the record page when there is no check result, no lock in it, or the lock is not
        // uploaded yet; otherwise returns the user to the lock list.
        if(firstCheckModel == null || firstCheckModel!!.lock == null || !firstCheckModel!!.lock.isUploaded) {
            openRecordPage()
        } else {
            mView.showMessage(R.string.lock_already_upload)
            mView.navigateToLockListView(logisticModel)
        }
    }

    private fun openRecordPage() {
        // startCount runs even when navigation is skipped because one of the models is null.
        mView.startCount()
        logisticModel?.let {
            uploadModel?.let {
                ActivityNavigator.navigate(mContext, OpenLastRecordActivity::class.java.name, logisticModel!!, uploadModel)
            }
        }

    }

    fun checkLockNumber(lockType: LockType, lockNumber: String, rfid: String) {
        // For a known lock, a scanned RFID that differs from the one being processed is refused;
        // with a null uploadModel the comparison also fails, so the scan is refused.
        if(!isNewLock && uploadModel?.lockRFID != rfid) {
            mView.showMessage(R.string.dont_operate_other_lock)
            return
        }

        if(isNewLock) {
            uploadModel?.lockType = lockType
            uploadModel?.lockNumber = lockNumber
            uploadModel?.lockRFID = rfid
            requestFirstCheck()
        } else {
            openRecordPage()
        }

    }

    /**
     * 开始解封
     */
    fun startUnSeal() {

        logisticModel?.let {
            mView.showLoading()
            // The status change must succeed before the record page opens; on failure only the
            // error message is shown.
            RemoteApi.changeStatus(mContext, it.id, LogisticStateType.PROCESSING, object : ResponseCallback<String> {
                override fun onSuccess(response: String) {
                    mView.hideLoading()
                    openRecordPage()
                }

                override fun onFailure(errmsg: String?, errcode: Int) {
                    mView.hideLoading()
                    mView.showMessage(errmsg)
                }

            })
        }
    }

    /**
     * 上报异常，成功后开始解封
     */
    fun uploadException() {

        firstCheckModel?.let {
            it.logistic?.let {model ->
                mView.showLoading()
                // Reports against the id and round of the logistic returned by the first check.
                RemoteApi.reportException(mContext, model.id, model.round, object : ResponseCallback<String> {
                    override fun onFailure(errmsg: String?, errcode: Int) {
                        mView.hideLoading()
                        mView.showMessage(errmsg)
                    }

                    override fun onSuccess(response: String) {
                        mView.hideLoading()
                        startUnSeal()
                    }

                })
            }
        }
    }
}
