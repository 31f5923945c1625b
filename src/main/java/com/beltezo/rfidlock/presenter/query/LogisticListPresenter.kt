/*
 * Pages logistic records from the remote API into one list that start hands to the view once, so
 * later fetches only need updateList to redraw it. Each refresh shows progress and asks for the
 * page at pageIndex with the given state and time range. A successful fetch appends the rows, then
 * either moves to the next page or marks the end. Once the end is marked, refresh only shows a
 * message and makes no request; nothing here resets the page, flag or list.
 */
package com.beltezo.rfidlock.presenter.query

import android.content.Context
import com.beltezo.rfidlock.R
import com.beltezo.rfidlock.model.LogisticModel
import com.beltezo.rfidlock.network.RemoteApi
import com.beltezo.rfidlock.network.ResponseCallback
import com.beltezo.rfidlock.types.LogisticStateType
import com.beltezo.rfidlock.mvp.query.LogisticListContract

class LogisticListPresenter(private val mContext: Context, private val mView: LogisticListContract.LogisticListView) :
    LogisticListContract.LogisticListPresenter {

    /**
     * Starts at 1 and only grows after a full page arrives, so a short or failed fetch leaves it
     * in place for the next call.
     */
    private var pageIndex = 1
    private var pageSize = 50
    private var isNoMoreRecord = false

    private val logisticList: ArrayList<LogisticModel> = ArrayList()

    override fun start() {
        mView.load(logisticList)
    }

    /**
     * The filters go out with the current page as given; changing them between calls neither
     * clears the list nor restarts from page 1.
     */
    override fun refresh(logisticStateType: LogisticStateType, startTime: String, endTime: String) {
        // hideProgress is called although showProgress was not, clearing any indicator the view
        // started on its own.
        if (isNoMoreRecord) {
            //no more record.
            mView.showMessage(R.string.no_more_record)
            mView.hideProgress()
            return
        }

        //show progress bar first.
        mView.showProgress()

        val callback = object : ResponseCallback<ArrayList<LogisticModel>> {
            override fun onFailure(message: String?, code : Int) {
                mView.hideProgress()
                mView.showMessage(message)
            }

            override fun onSuccess(response: ArrayList<LogisticModel>) {
                mView.hideProgress()
                logisticList.addAll(response)
                // With pageSize 50, a 50-row reply moves pageIndex from 1 to 2; a 37-row or empty
                // reply sets the end flag instead.
                if (response.size < pageSize) {
                    isNoMoreRecord = true
                } else {
                    pageIndex++
                }

                // This checks the whole list, so the message appears only if no page has ever
                // returned a row.
                if (logisticList.isEmpty()) {
                    mView.showMessage(R.string.no_more_record)
                }

                //update record list.
                mView.updateList()
            }
        }
        RemoteApi.logisticList(mContext, pageIndex, pageSize, logisticStateType, startTime, endTime, callback)
    }
}
