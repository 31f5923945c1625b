/*
 * Drives the check flow after a lock is scanned. For a new check, checkLockNumber records the
 * scanned lock on the upload model and requests a first check from the server. Otherwise it
 * requires the scan to match the lock already recorded. A successful first check either shows the
 * view's finish dialog, when the round is not new, or passes through the uploaded-lock test to the
 * last-record screen. The view's later calls to continueProcess, startNewRound or uploadException
 * resume that flow, compare the logistic's round with the company's check limit, or report an
 * exception.
 */
package com.beltezo.rfidlock.presenter.check

import android.content.Context
import com.beltezo.rfidlock.R
import com.beltezo.rfidlock.activity.check.CheckLastRecordActivity
import com.beltezo.rfidlock.model.FirstCheckModel
import com.beltezo.rfidlock.model.LogisticModel
import com.beltezo.rfidlock.model.UploadModel
import com.beltezo.rfidlock.network.RemoteApi
import com.beltezo.rfidlock.network.ResponseCallback
import com.beltezo.rfidlock.types.LockType
import com.beltezo.rfidlock.util.ActivityNavigator
import com.beltezo.rfidlock.util.ActivityStack
import com.beltezo.rfidlock.util.AppUtils
import com.beltezo.rfidlock.view.exception.FinishContract

class CheckScanLockPresenter(val mContext: Context, val mView: FinishContract.FinishView, private val isNewCheck: Boolean, var logisticModel: LogisticModel?, val uploadModel: UploadModel?) : FinishContract.FinishPresenter {

    /**
     * Stays null until FirstCheckCallback succeeds. While it is null, checkLockUploaded skips the
     * uploaded test and uploadException does nothing.
     */
    var firstCheckModel: FirstCheckModel? = null

    private fun doFirstCheck() {
        // Without an upload model there is no lock to send, so no loading indicator or request is
        // started.
        uploadModel ?: return
        mView.showLoading()
        RemoteApi.firstCheck(mContext, uploadModel.lockType, uploadModel.lockRFID,
                com.beltezo.rfidlock.types.ProcessState.CHECK, FirstCheckCallback(uploadModel, this))
    }

    /**
     * Copies the server's logistic and lock numbers onto the upload model and replaces the
     * presenter's logisticModel with the returned logistic, before deciding which way the flow
     * goes.
     */
    private class FirstCheckCallback(private val upload: UploadModel, private val presenter: CheckScanLockPresenter) :
            ResponseCallback<FirstCheckModel> {
        override fun onFailure(message: String?, httpCode: Int) {
            presenter.mView.hideLoading()
            presenter.mView.showMessage(message)

        }

        override fun onSuccess(response: FirstCheckModel) {
            presenter.mView.hideLoading()
            presenter.firstCheckModel = response
            upload.logisticNumber = response.logistic.number
            upload.lockNumber = response.lock.number
            presenter.logisticModel = response.logistic
            val logistic = presenter.logisticModel
            // A round that is not new stops here at the finish dialog. Its second flag is true
            // while rounds remain: round 2 with a limit of 3 gives true, and round 3 gives false.
            if (logistic != null && !response.isNewRound) {
                val company = AppUtils.getCompanyModel(presenter.mContext)
                val roundLimit = company.getNumber_of_check()
                presenter.mView.showFinishDialog(true, logistic.round < roundLimit)
                return
            }
            presenter.checkLockUploaded()
        }
    }

    internal fun checkLockUploaded() {
        if (firstCheckModel != null) {
            val lockModel = firstCheckModel!!.lock
            // A lock the server already marks as uploaded is not checked again. The user is told,
            // and the view returns to the lock list with the current logisticModel.
            if (lockModel != null && lockModel.isUploaded) {
                mView.showMessage(R.string.lock_already_upload)
                mView.navigateToLockListView(logisticModel)
                return
            }
        }
        navigateToLastRecord()
    }

    private fun navigateToLastRecord() {
        // The counter starts even when a null logistic or upload model prevents the navigation.
        mView.startCount()
        val logistic = logisticModel
        if (logistic != null && uploadModel != null) {
            val checkLastRecordActivityName = CheckLastRecordActivity::class.java.name
            ActivityNavigator.navigate(mContext, checkLastRecordActivityName, logistic, uploadModel)
        }
    }

    override fun checkLockNumber(lockType: LockType, lockNumber: String, rfid: String) {
        // A continued check only accepts the tag already recorded. A null upload model also fails
        // this test, because null never equals the non-null rfid.
        if (!isNewCheck) {
            if (uploadModel?.lockRFID != rfid) {
                mView.showMessage(R.string.dont_operate_other_lock)
                return
            }
        }
        // The scanned lock is stored before doFirstCheck, which reads the type and RFID from
        // uploadModel.
        if (isNewCheck) {
            uploadModel?.lockType = lockType
            uploadModel?.lockNumber = lockNumber
            uploadModel?.lockRFID = rfid
            doFirstCheck()
        } else {
            navigateToLastRecord()
        }
    }

    override fun continueProcess() {
        checkLockUploaded()
    }

    /**
     * Marks the logistic as PROCESSING on the server, and only on success opens the last-record
     * screen. Any failure shows the timeout message, whatever the cause. With no logisticModel
     * nothing is sent.
     */
    override fun startNewRound() {
        logisticModel?.let { logistic ->
            mView.showLoading()
            RemoteApi.changeStatus(mContext, logistic.id,
                    com.beltezo.rfidlock.types.LogisticStateType.PROCESSING, object : ResponseCallback<String> {
                override fun onFailure(message: String?, httpCode: Int) {
                    mView.hideLoading()
                    mView.showMessage(R.string.server_response_timeout)
                }

                override fun onSuccess(response: String) {
                    mView.hideLoading()
                    navigateToLastRecord()
                }
            })
        }
    }

    private class ReportExceptionCallback(private val logistic: LogisticModel, private val presenter: CheckScanLockPresenter) : ResponseCallback<String> {
        override fun onFailure(message: String?, httpCode: Int) {
            presenter.mView.hideLoading()
            presenter.mView.showMessage(message)
        }

        override fun onSuccess(response: String) {
            presenter.mView.hideLoading()
            val company = AppUtils.getCompanyModel(presenter.mContext)
            val roundLimit = company.getNumber_of_check()
            // Uses the same round-versus-limit test as the finish dialog. Below the limit a new
            // round starts; otherwise ActivityStack.finishAllTemp is called.
            if (logistic.round < roundLimit) {
                presenter.startNewRound()
            } else {
                ActivityStack.finishAllTemp()
            }
        }

    }

    /**
     * Takes the logistic from the first-check response rather than from logisticModel, so nothing
     * is reported until a first check has succeeded.
     */
    override fun uploadException() {
        firstCheckModel?.let { firstCheckModel ->
            firstCheckModel.logistic?.let { logistic ->
                mView.showLoading()
                RemoteApi.reportException(mContext, logistic.id, logistic.round,
                        ReportExceptionCallback(logistic, this))
            }
        }
    }
}
