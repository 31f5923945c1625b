/*
 * Fetches one record by id from the remote API and passes it to the view's load, showing progress
 * while the request runs. start only triggers the first refresh, so both entry points take the
 * same path.
 */
package com.beltezo.rfidlock.presenter.query

import android.content.Context
import com.beltezo.rfidlock.model.RecordModel
import com.beltezo.rfidlock.network.RemoteApi
import com.beltezo.rfidlock.network.ResponseCallback
import com.beltezo.rfidlock.mvp.query.RecordContract

class RecordDetailPresenter(
    private val mContext: Context,
    private val mView: RecordContract.RecordView
) :
    RecordContract.RecordPresenter {

    override fun start(recordId: Int) {
        refresh(recordId)
    }

    override fun refresh(recordId: Int) {
        // An id of -1 returns at once, with no progress, message or request.
        if (recordId == -1) return

        //show progress bar first.
        mView.showProgress()

        // Both outcomes hide the progress first, so the indicator shown above is cleared whether
        // the request fails or succeeds.
        val callback = object : ResponseCallback<RecordModel> {
            override fun onFailure(message: String?, code : Int) {
                //hide progress bar.
                mView.hideProgress()
                mView.showMessage(message)
            }

            override fun onSuccess(response: RecordModel) {
                //hide progress bar.
                mView.hideProgress()
                mView.load(response)
            }
        }
        RemoteApi.recordDetail(mContext, recordId, callback)
    }
}
