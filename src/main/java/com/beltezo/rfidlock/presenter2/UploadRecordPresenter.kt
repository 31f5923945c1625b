/*
 * Sends the open record for a lock to the server: location, address, note, exception details and,
 * when all three photos exist, one combined Base64 image. The photos are read from the application
 * object, where earlier screens leave them, and are cleared after a successful upload so the next
 * record starts without photos. Success opens the lock list for a normal record or shows a dialog
 * for an exception report.
 */
package com.beltezo.rfidlock.presenter2

import android.content.Context
import com.beltezo.rfidlock.RFIDApplication
import com.beltezo.rfidlock.lock.UploadContract
import com.beltezo.rfidlock.model.LogisticModel
import com.beltezo.rfidlock.model.UploadModel
import com.beltezo.rfidlock.network.RemoteApi
import com.beltezo.rfidlock.network.ResponseCallback
import com.beltezo.rfidlock.types.ProcessState
import com.beltezo.rfidlock.util.AppUtils

class UploadRecordPresenter(private val mContext: Context,
                            val mView: UploadContract.UploadView,
    val logisticModel: LogisticModel?,
    val uploadModel: UploadModel?): UploadContract.UploadPresenter {

    /**
     * The cast throws if the application object is not an RFIDApplication.
     */
    private val rfidApplication = mContext.applicationContext as RFIDApplication

    override fun uploadMessage() {

        uploadModel?.let {

            var imagebase64: String? = null

            // Images are sent only as a full set of three; with any photo missing, imagebase64
            // stays null and the record goes without images.
            if (rfidApplication.photo1 != null && rfidApplication.photo2 != null && rfidApplication.photo3 != null) {
                imagebase64 = AppUtils.trans2Base64(rfidApplication.photo1, rfidApplication.photo2, rfidApplication.photo3)
            }

            mView.showProgress()
            // logisticModel?.id.toString() gives the text null when logisticModel is null, and
            // that text is sent as the id.
            RemoteApi.addRecord(mContext, it.lockRFID.toString(), logisticModel?.id.toString(), ProcessState.OPEN,
                        it.lat.toString(), it.lon.toString(), it.address, it.note, it.isException,
                        it.exceptionContent, imagebase64, object : ResponseCallback<String> {
                    override fun onSuccess(response: String) {
                        if (!it.isException) {
                            mView.navigateToLockList()
                        } else {
                            mView.showUploadExceptionSuccessDialog()
                        }
                        // The shared photos are cleared only after success; after a failure they
                        // stay on the application object for another attempt.
                        rfidApplication.photo1 = null
                        rfidApplication.photo2 = null
                        rfidApplication.photo3 = null
                        rfidApplication.tempBitmap = null
                    }

                    // Hides the progress and re-enables the submit button so the user can try
                    // again.
                    override fun onFailure(errmsg: String?, errcode: Int) {
                       mView.hideProgress()
                       mView.activeButton()
                        mView.showMessage(errmsg)
                    }

                })
        }
    }
}
