/*
 * Pages records from the remote API into one list that start hands to the view, filtered by
 * logistic number, lock number or logistic id. Each refresh asks for the page at pageIndex; a
 * reply appends its records and either advances the page or marks the end. updateList then gets
 * the number of the returned logistic. Once the end is marked, refresh only shows a message;
 * nothing resets the page, flag or list.
 */
package com.beltezo.rfidlock.presenter.query

import android.content.Context
import com.beltezo.rfidlock.R
import com.beltezo.rfidlock.model.RecordListModel
import com.beltezo.rfidlock.model.RecordModel
import com.beltezo.rfidlock.network.RemoteApi
import com.beltezo.rfidlock.network.ResponseCallback
import com.beltezo.rfidlock.mvp.query.RecordListContract

class RecordListPresenter(private val mContext: Context, private val mView: RecordListContract.RecordListView) :
    RecordListContract.RecordListPresenter {

    private var pageIndex = 1
    private var pageSize = 50
    private var isNoMoreRecord = false

    private val recordList: ArrayList<RecordModel> = ArrayList()

    override fun start() {
        mView.load(recordList)
    }

    /**
     * All three filters are sent unchanged with every page; new filters do not clear the list or
     * go back to page 1.
     */
    override fun refresh(logisticNumber: String?, lockNumber: String?, logisticId: Int) {
        if (isNoMoreRecord) {
            //no more record.
            mView.showMessage(R.string.no_more_record)
            mView.hideLoading()
            return
        }

        //show progress bar first.
        mView.showLoading()

        val callback = object : ResponseCallback<RecordListModel> {
            override fun onFailure(message: String?, code : Int) {
                mView.hideLoading()
                mView.showMessage(message)
            }

            override fun onSuccess(response: RecordListModel) {
                mView.hideLoading()

                // If the reply has no record list, list, page and flag stay as they are, so the
                // next refresh requests the same page again.
                response.recordList?.let {
                    recordList.addAll(it)

                    // With pageSize 50, 50 records move pageIndex from 1 to 2; 12 or 0 records set
                    // the end flag.
                    if (it.size < pageSize) {
                        isNoMoreRecord = true
                    } else {
                        pageIndex++
                    }
                }

                // This tests the whole list, so the message shows only when no page has returned
                // any record.
                if (recordList.isEmpty()) {
                    mView.showMessage(R.string.no_more_record)
                }

                //update record list.
                // Only the number of the returned logistic is passed on; without one it is empty.
                mView.updateList(response.logistic?.number ?: "")
            }
        }
        RemoteApi.recordList(mContext, pageIndex, pageSize, logisticNumber, lockNumber, logisticId, callback)
    }
}
