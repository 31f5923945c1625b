/*
 * Sends the sealing record for a lock to the server and reports the outcome to the view. Photos
 * come from the RFIDApplication, lock and location data from uploadModel, and the logistic id from
 * logisticModel. The record is tagged ProcessState.SEAL. Nothing happens when uploadModel is null.
 */
package com.beltezo.rfidlock.presenter

import android.content.Context
import com.beltezo.rfidlock.RFIDApplication
import com.beltezo.rfidlock.model.LogisticModel
import com.beltezo.rfidlock.model.UploadModel
import com.beltezo.rfidlock.network.RemoteApi
import com.beltezo.rfidlock.network.ResponseCallback
import com.beltezo.rfidlock.types.ProcessState
import com.beltezo.rfidlock.util.AppUtils
import com.beltezo.rfidlock.view.order.UploadSuccessContract

class UploadPresenter(private val mContext: Context,
                      private val mView: UploadSuccessContract.UploadSuccessView,
                      private val logisticModel: LogisticModel?,
                      private val uploadModel: UploadModel?) : UploadSuccessContract.UploadSuccessPresenter {

  private val rfidApplication = mContext.applicationContext as RFIDApplication

  override fun uploadMessage() {
    uploadModel?.let {
      val photo1 = rfidApplication.photo1
      val photo2 = rfidApplication.photo2
      val photo3 = rfidApplication.photo3

      var image64: String? = null

      // Photos are sent only as a set, so if any of the three is missing, photoList is sent as
      // null.
      if(photo1 != null && photo2 != null && photo3 != null) {
        image64 = AppUtils.trans2Base64(photo1, photo2, photo3)
      }

      mView.showProgress()
      RemoteApi.addRecord(
          mContext,
          it.lockRFID.toString(),
          logisticModel?.id.toString(),
          ProcessState.SEAL,
          it.lat.toString(),
          it.lon.toString(),
          it.address, it.note, photoList = image64,
          callback = object : ResponseCallback<String> {
            // On failure the view also gets activeButton along with the message, while success
            // only shows the dialog.
            override fun onFailure(message: String?, code: Int) {
              mView.hideProgress()
              mView.activeButton()
              mView.showMessage(message)
            }

            override fun onSuccess(response: String) {
              mView.hideProgress()
              mView.showUploadSuccessDialog()
            }
          })
    }
  }

}
