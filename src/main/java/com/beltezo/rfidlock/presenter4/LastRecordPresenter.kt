/*
 * Loads the most recent record for the lock RFID held in the upload model and hands it to the
 * record view. A progress indicator shows while the request runs.
 */
package com.beltezo.rfidlock.presenter4

import android.content.Context
import com.beltezo.rfidlock.model.LogisticModel
import com.beltezo.rfidlock.model.RecordModel
import com.beltezo.rfidlock.model.UploadModel
import com.beltezo.rfidlock.network.RemoteApi
import com.beltezo.rfidlock.network.ResponseCallback
import com.beltezo.rfidlock.view.RecordContract

class LastRecordPresenter(private val context: Context, private val view: RecordContract.RecordView,
                          private val logisticModel: LogisticModel, private val uploadModel: UploadModel): RecordContract.RecordPresenter {
    override fun start() {
        view.showProgress()

        // The progress indicator is hidden on success and on failure alike. On failure the server
        // message is passed straight to the view.
        RemoteApi.lastRecord(context, uploadModel.lockRFID, object :ResponseCallback<RecordModel>{
            override fun onSuccess(response: RecordModel) {
                view.hideProgress()
                view.load(response)
            }

            override fun onFailure(msg: String?, code: Int) {
                view.hideProgress()
                view.showMessage(msg)
            }

        })
    }

}
