/*
 * Keeps the rfid set by requestRFID, and on submit reads sender and note from the view and sends
 * all three to the remote API to create a quick logistic entry. An empty sender or note stops the
 * submit with a message; success clears the form and shows a confirmation.
 */
package com.beltezo.rfidlock.presenter.quick

import android.content.Context
import android.text.TextUtils
import com.beltezo.rfidlock.R
import com.beltezo.rfidlock.network.RemoteApi
import com.beltezo.rfidlock.network.ResponseCallback
import com.beltezo.rfidlock.bluetooth.RfidWriteContract

class QuickWritePresenter(private val mContext: Context, private val mView: RfidWriteContract.RfidWriteView) : RfidWriteContract.RfidWritePresenter {

    //rfid.
    private var mRfid: String = ""

    override fun requestRFID(rfid: String) {
        mRfid = rfid
    }

    override fun submit() {
        val sender = mView.getSender()
        val note = mView.getNote()
        // The check runs before progress is shown, so an incomplete form makes no request.
        if (TextUtils.isEmpty(sender) || TextUtils.isEmpty(note)) {
            mView.showMessage(R.string.complete_msg_first)
            return
        }

        //show progress.
        mView.showProgress()

        val callback = object : ResponseCallback<String> {
            override fun onFailure(message: String?, code: Int) {
                //hide progress.
                mView.hideProgress()
                mView.showMessage(message)
            }

            // The returned string is not used; only the fact of success matters here.
            override fun onSuccess(response: String) {
                //hide progress.
                mView.hideProgress()
                //clear content.
                mView.clearContent()
                mView.showMessage(R.string.init_order_success)
            }
        }
        RemoteApi.createQuickLogistics(mContext, mRfid, sender, note, callback)
    }
}
