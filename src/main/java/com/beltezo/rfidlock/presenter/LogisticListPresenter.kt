/*
 * Loads the order list one page at a time into a single list that start gives to the view. refresh
 * resets paging to page 1 and replaces the contents, and loadMore appends the next page. The
 * refreshing flag blocks loadMore while a refresh is still waiting, and noMoreRecord stops further
 * requests once a short page comes back. Both requests ask only for orders in the UNLOCK state.
 */
package com.beltezo.rfidlock.presenter

import android.content.Context
import com.beltezo.rfidlock.R
import com.beltezo.rfidlock.model.LogisticModel
import com.beltezo.rfidlock.network.ResponseCallback
import com.beltezo.rfidlock.network.RemoteApi
import com.beltezo.rfidlock.types.LogisticStateType
import com.beltezo.rfidlock.view.order.LogisticListContract

class LogisticListPresenter(
        private val context: Context,
        private val view: LogisticListContract.LogisticListView) : LogisticListContract.LogisticListPresenter {

    private val logisticList: ArrayList<LogisticModel>

    /**
     * True from the start of refresh until its response or failure; loadMore checks it so a page
     * is not appended to a list that is about to be cleared.
     */
    private var refreshing: Boolean

    /**
     * Set when a page returns fewer than pageSize items; cleared again only by refresh.
     */
    private var noMoreRecord: Boolean

    /**
     * Page 为 1，代表读取第一页
     */
    private var page: Int = 1

    /**
     * Size 代表读取显示的数量
     */
    private var pageSize: Int = 50

    init {
        logisticList = ArrayList()
        refreshing = false
        noMoreRecord = false
    }

    /**
     * Positions at or beyond the list size are ignored.
     */
    override fun itemProcess(position: Int) {
        if (position < logisticList.size) {
            view.startLockList(logisticList[position])
        }
    }

    override fun loadMore() {
        if (refreshing) {
            view.hideLoadMore()
            return
        }

        if (noMoreRecord) {
            view.showMessage(R.string.no_more_record)
            view.hideLoadMore()
            return
        }

        // page points at the next page to fetch. With pageSize 50, a refresh returning 50 items
        // leaves page at 2; a loadMore returning 20 sets noMoreRecord and leaves page at 2.
        RemoteApi.logisticList(context, page, pageSize, LogisticStateType.UNLOCK, callback = object : ResponseCallback<ArrayList<LogisticModel>> {
            override fun onSuccess(response: ArrayList<LogisticModel>) {
                view.hideLoadMore()
                logisticList.addAll(response)
                if (response.size < pageSize) {
                    noMoreRecord = true
                } else {
                    // page moves forward only after a full page, so a short page is never
                    // requested twice as a new page.
                    page++
                }
                // Covers an empty first result when nothing was loaded before.
                if(logisticList.isEmpty()){
                    view.showMessage(R.string.no_more_record)
                }
                view.updateList()
            }

            override fun onFailure(message: String?, code: Int) {
                view.hideLoadMore()
                view.showMessage(message)
            }
        })
    }

    override fun refresh() {
        refreshing = true
        noMoreRecord = false
        view.showProgress()
        // Paging restarts from the first page, and noMoreRecord is cleared above, so loadMore can
        // continue after this refresh.
        page = 1
        RemoteApi.logisticList(context, page, pageSize, LogisticStateType.UNLOCK, callback = object : ResponseCallback<ArrayList<LogisticModel>> {
            override fun onSuccess(response: ArrayList<LogisticModel>) {
                view.hideProgress()
                logisticList.clear()
                logisticList.addAll(response)
                if (response.size < pageSize) {
                    noMoreRecord = true
                } else {
                    page++
                }

                view.updateList()
                // Cleared only after the list is replaced, so a loadMore cannot run between the
                // clear and the update.
                refreshing = false
            }

            override fun onFailure(message: String?, code: Int) {
                view.hideProgress()
                view.showMessage(message)
                refreshing = false
            }
        })
    }

    override fun start() {
        view.load(logisticList)
    }
}
