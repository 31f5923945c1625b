/*
 * Sends one check record to the server. uploadMessage gathers the lock RFID, logistic id,
 * location, address, note and exception fields from the models, plus the three photos kept on the
 * application object, and passes them to RemoteApi.addRecord. The callback picks the next screen
 * from the upload's exception flag and resets the shared photo fields afterwards.
 */
package com.beltezo.rfidlock.presenter.check

import android.content.Context
import com.beltezo.rfidlock.RFIDApplication
import com.beltezo.rfidlock.model.LogisticModel
import com.beltezo.rfidlock.model.UploadModel
import com.beltezo.rfidlock.network.RemoteApi
import com.beltezo.rfidlock.network.ResponseCallback
import com.beltezo.rfidlock.util.AppUtils
import com.beltezo.rfidlock.view.exception.UploadExceptionContract

class UploadMessagePresenter(private val mContext: Context, private val mView: UploadExceptionContract.UploadExceptionView, private val logisticModel: LogisticModel?, private val uploadModel: UploadModel?) : UploadExceptionContract.UploadExceptionPresenter {

    /**
     * The cast throws if the application context is not an RFIDApplication. The photo and bitmap
     * fields read and cleared below live on this object.
     */
    private val application: RFIDApplication = mContext.applicationContext as RFIDApplication

    override fun uploadMessage() {
        // Without an upload model nothing is sent and no progress is shown.
        uploadModel?.let { upload ->
            var b64ImgString: String? = null
            val photo1 = application.photo1
            val photo2 = application.photo2
            val photo3 = application.photo3
            // Images are sent only when all three bitmaps are set; with any missing, b64ImgString
            // stays null.
            if (photo1 != null && photo2 != null && photo3 != null) {
                b64ImgString = AppUtils.trans2Base64(photo1, photo2, photo3)
            }
            mView.showProgress()
            val lockRFID = upload.lockRFID.toString()
            // When logisticModel is null this yields the text "null" rather than failing. lat and
            // lon are sent as strings in the same way.
            val logisticId = logisticModel?.id.toString()
            val processState = com.beltezo.rfidlock.types.ProcessState.CHECK
            val lat = upload.lat.toString()
            val lon = upload.lon.toString()
            val address = upload.address
            val note = upload.note
            val isException = upload.isException
            val exceptionContent = upload.exceptionContent
            RemoteApi.addRecord(mContext, lockRFID, logisticId, processState, lat, lon, address, note,
                    isException, exceptionContent, b64ImgString,
                    UploadMessageCallback(upload, this@UploadMessagePresenter))
        }
    }

    /**
     * A nested, not inner, class, so it reaches the view and the application object only through
     * the presenter it was given.
     */
    class UploadMessageCallback(private val upload: UploadModel, private val presenter: UploadMessagePresenter) : ResponseCallback<String> {
        /**
         * Hides the progress indicator and re-enables the button so the user can retry.
         */
        override fun onFailure(message: String?, httpCode: Int) {
            presenter.mView.hideProgress()
            presenter.mView.activeButton()
            presenter.mView.showMessage(message)
        }

        override fun onSuccess(response: String) {
            presenter.mView.hideProgress()
            // A normal record returns to the lock list. An exception record shows the success
            // dialog instead.
            if (!upload.isException) {
                presenter.mView.navigateToLockList()
            } else {
                presenter.mView.showUploadExceptionSuccessDialog()
            }
            // Clears the stored photos and bitmap only after success, so a failed upload keeps
            // them for retry.
            presenter.application.photo1 = null
            presenter.application.photo2 = null
            presenter.application.photo3 = null
            presenter.application.tempBitmap = null
        }

    }
}
