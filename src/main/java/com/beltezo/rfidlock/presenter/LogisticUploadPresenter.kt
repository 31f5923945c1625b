/*
 * Checks the order form, converts the two dates to UTC and sends everything in one create request.
 * On success the view is told the order is saved; on failure it shows the server message.
 */
package com.beltezo.rfidlock.presenter

import android.content.Context
import android.text.TextUtils
import com.beltezo.rfidlock.R
import com.beltezo.rfidlock.network.ResponseCallback
import com.beltezo.rfidlock.network.RemoteApi
import com.beltezo.rfidlock.util.DateTimeConverter
import com.beltezo.rfidlock.view.order.OrderSaveContract

class LogisticUploadPresenter(
        private val context: Context,
        private val view: OrderSaveContract.OrderSaveView) : OrderSaveContract.OrderSavePresenter {

    override fun uploadMessage() {
        // The order number is the only field checked here; without it no progress is shown and no
        // request is sent.
        if (TextUtils.isEmpty(view.getOrderNumber())) {
            view.showMessage(R.string.logistic_number_cant_be_empty)
            return
        }
        view.showProgress()
        // An empty date is sent as an empty string. Otherwise midnight is appended to the date
        // text and the combined local time is converted to UTC.
        val toTime = if (TextUtils.isEmpty(view.getToTime())) {
            ""
        } else {
            DateTimeConverter.local2Utc(view.getToTime() + " 00:00:00")
        }
        val sendTime = if (TextUtils.isEmpty(view.getSendTime())) {
            ""
        } else {
            DateTimeConverter.local2Utc(view.getSendTime() + " 00:00:00")
        }
        // Arguments are positional, with the sender fields before the receiver fields, so
        // reordering them sends values into the wrong fields.
        RemoteApi.createLogistic(context,
                view.getOrderNumber(),
                view.getMaxRFIDLock(),
                view.getMaxOrdinaryLock(),
                view.getSendName(),
                view.getSendPhone(),
                view.getSendAddress(),
                sendTime,
                view.getToName(),
                view.getToPhone(),
                "",
                view.getToAddress(),
                toTime,
                object : ResponseCallback<String> {
                    override fun onSuccess(response: String) {
                        view.hideProgress()
                        view.saveSuccess()
                    }

                    override fun onFailure(message: String?, code: Int) {
                        view.hideProgress()
                        view.showMessage(message)
                    }
                })
    }
}
