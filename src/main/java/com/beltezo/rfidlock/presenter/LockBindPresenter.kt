/*
 * Checks a lock read on the lock-count screen and moves on to LockGetLocationActivity, carrying
 * logisticModel and uploadModel. In normal mode the read RFID must match the one already in
 * uploadModel. In edit mode the read values replace the stored ones, and the lock is bound to the
 * logistic record on the server before navigating. Navigation is always preceded by the view's
 * startCount.
 */
package com.beltezo.rfidlock.presenter

import android.content.Context
import com.beltezo.rfidlock.R
import com.beltezo.rfidlock.activity.lock.LockGetLocationActivity
import com.beltezo.rfidlock.model.LockModel
import com.beltezo.rfidlock.model.LogisticModel
import com.beltezo.rfidlock.model.UploadModel
import com.beltezo.rfidlock.network.RemoteApi
import com.beltezo.rfidlock.network.ResponseCallback
import com.beltezo.rfidlock.types.LockType
import com.beltezo.rfidlock.util.ActivityNavigator
import com.beltezo.rfidlock.view.order.LockCountContract

class LockBindPresenter(val mContext: Context,
                        val mView: LockCountContract.LockCountView,
                        private val logisticModel: LogisticModel,
                        private val uploadModel: UploadModel,
                        private val isEditMode: Boolean) : LockCountContract.LockCountPresenter {

  override fun checkLockNumber(lockType: LockType, lockNumber: String, rfid: String) {
    // Outside edit mode a different RFID stops here with a message and leaves uploadModel
    // unchanged, e.g. stored "A1" against read "B2".
    if(!isEditMode && uploadModel.lockRFID != rfid) {
      mView.showMessage(R.string.dont_operate_other_lock)
    } else {
      if(isEditMode) {
        uploadModel.lockType = lockType
        uploadModel.lockNumber =  lockNumber
        uploadModel.lockRFID = rfid
        bindLockToLogistic()
      } else {
        navigateToLocation()
      }
    }
  }

  private fun bindLockToLogistic() {
    mView.showLoading()

    // On failure, the new type, number and RFID already written into uploadModel stay in place,
    // but there is no navigation.
    RemoteApi.bindToLogistic(mContext, logisticModel.id, uploadModel.lockType, uploadModel.lockRFID, object : ResponseCallback<LockModel> {
      override fun onFailure(message: String?, code: Int) {
        mView.hideLoading()
        mView.showMessage(message)
      }

      override fun onSuccess(response: LockModel) {
        mView.hideLoading()
        // The server's number replaces the one read locally before the model is passed on.
        uploadModel.lockNumber = response.number
        navigateToLocation()
      }
    })
  }

  private fun navigateToLocation() {
    mView.startCount()
    ActivityNavigator.navigate(mContext, LockGetLocationActivity::class.java.name, logisticModel, uploadModel)
  }

}
