/*
 * Shows logistic records in a swipe-to-refresh list with paging and passes user actions to a
 * presenter. onCreate builds and starts the presenter, which later calls load with the backing
 * list. load creates the adapter, wires the list's paging and tap listeners, then asks the
 * presenter to refresh. The presenter then drives the spinner, the load-more footer and redraws
 * through the view callbacks, and startLockList leaves for the lock list of the chosen record.
 */
package com.beltezo.rfidlock.activity.lock

import android.os.Bundle
import android.support.v4.widget.SwipeRefreshLayout
import android.view.View
import android.widget.AdapterView
import com.beltezo.rfidlock.R
import com.beltezo.rfidlock.activity.BaseActivity
import com.beltezo.rfidlock.adapter.LogisticListAdapter
import com.beltezo.rfidlock.customview.LoadMoreListView
import com.beltezo.rfidlock.model.LogisticModel
import com.beltezo.rfidlock.presenter.LogisticListPresenter
import com.beltezo.rfidlock.view.order.LogisticListContract

class LockLogisticListActivity : BaseActivity(), AdapterView.OnItemClickListener, LogisticListContract.LogisticListView {

    private lateinit var mPresenter: LogisticListContract.LogisticListPresenter
    private lateinit var mLogisticListAdapter: LogisticListAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_close_logistic_list)
        // The listener reads mPresenter only when a swipe happens, so binding it before the
        // presenter is assigned works as long as no refresh fires before then.
        bindRefreshListener()

        mPresenter = LogisticListPresenter(this, this)
        mPresenter.start()
    }

    override fun showProgress() {
        findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing = true
    }

    override fun hideProgress() {
        findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing = false
    }

    private fun bindRefreshListener() {
        findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).setOnRefreshListener {
            mPresenter.refresh()
        }
    }

    override fun hideLoadMore() {
        findViewById<LoadMoreListView>(R.id.lvLogisticList).loadMoreComplete()
    }

    override fun load(logisticList: List<LogisticModel>) {
        mLogisticListAdapter = LogisticListAdapter(this, logisticList)

        val lmlv = findViewById<LoadMoreListView>(R.id.lvLogisticList)

        lmlv.adapter = mLogisticListAdapter
        // Scrolling to the end of the list loads the next page
        lmlv.setOnRefreshListener {
            mPresenter.loadMore()
        }
        lmlv.setOnItemClickListener(this)

        mPresenter.refresh()
    }

    override fun onItemClick(adapterView: AdapterView<*>?, view: View?, position: Int, id: Long) {
        mPresenter.itemProcess(position)
    }

    override fun updateList() {
        // Needs load to have run first, because the adapter is lateinit and is replaced on every
        // load call.
        mLogisticListAdapter.notifyDataSetChanged()
    }

    override fun startLockList(logisticModel: LogisticModel) {
        LockLockListActivity.start(this, logisticModel)
        finish()
    }
}
