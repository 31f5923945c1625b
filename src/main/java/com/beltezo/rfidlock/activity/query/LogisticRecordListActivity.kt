/*
 * Lists logistic orders in one state within a time range and lets the user open the lock records
 * of an order. start packs the state code and both time strings into the intent, and onCreate
 * turns them back into fields and starts the presenter. load binds the order list, wires clicks
 * and load-more, then asks the presenter for a first refresh. Every refresh, whether the first or
 * a load-more, passes the same state and time range.
 */
package com.beltezo.rfidlock.activity.query

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.beltezo.rfidlock.R
import com.beltezo.rfidlock.adapter.LogisticAdapter
import com.beltezo.rfidlock.activity.BaseActivity
import com.beltezo.rfidlock.customview.LoadMoreListView
import com.beltezo.rfidlock.model.LogisticModel
import com.beltezo.rfidlock.presenter.query.LogisticListPresenter
import com.beltezo.rfidlock.types.LogisticStateType
import com.beltezo.rfidlock.mvp.query.LogisticListContract
import kotlinx.android.synthetic.main.activity_order_record_list_activity.*
import java.util.ArrayList

class LogisticRecordListActivity : BaseActivity(), LogisticListContract.LogisticListView, LoadMoreListView.OnLoadingMoreListener {
    private lateinit var logisticState: LogisticStateType
    private lateinit var startTime: String
    private lateinit var endTime: String
    private var adapter: LogisticAdapter? = null
    private var presenter: LogisticListContract.LogisticListPresenter? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_order_record_list_activity)

        // A missing state code falls back to the code of ALL before getState maps it back to a
        // state.
        logisticState = LogisticStateType.getState(intent.getIntExtra(LOGISTIC_STATE, LogisticStateType.ALL.state))
        startTime = intent.getStringExtra(START_TIME)
        endTime = intent.getStringExtra(END_TIME)

        presenter = LogisticListPresenter(this, this)
        presenter?.start()
    }

    /**
     * Only redraws; new orders must be put into the list passed to load, which the adapter wraps.
     */
    override fun updateList() {
        adapter?.notifyDataSetChanged()
    }

    override fun load(logisticList: ArrayList<LogisticModel>) {
        adapter = LogisticAdapter(this, logisticList)
        with(lvLogisticList) {
            setAdapter(this@LogisticRecordListActivity.adapter)
        }
        with(lvLogisticList) {
            setOnItemClickListener { _, _, position, _ ->
                if (position < logisticList.size) {
                    // Only the order id is passed, so the record list opens with no order or lock
                    // number filter.
                    LockRecordListActivity.start(this@LogisticRecordListActivity, logisticId = logisticList[position].id)
                }
            }
        }
        with(lvLogisticList) {
            setOnRefreshListener(this@LogisticRecordListActivity)
        }

        presenter?.refresh(logisticState, startTime, endTime)
    }

    override fun showProgress() {
        lvLogisticList?.loadMore()
    }

    override fun hideProgress() {
        lvLogisticList?.loadMoreComplete()
    }

    /**
     * Load-more sends the same state and range again; no offset is kept in this activity.
     */
    override fun onLoadingMore() {
        presenter?.refresh(logisticState, startTime, endTime)
    }

    companion object {
        private const val LOGISTIC_STATE = "logistic_state"
        private const val START_TIME = "start_time"
        private const val END_TIME = "end_time"

        fun start(context: Context, logisticState: LogisticStateType, startTime: String, endTime: String) {
            context.startActivity(Intent(context, LogisticRecordListActivity::class.java).apply {
                putExtra(LOGISTIC_STATE, logisticState.state)
                // Both times are always put, which the lateinit fields read in onCreate rely on.
                putExtra(START_TIME, startTime)
                putExtra(END_TIME, endTime)
            })
        }
    }
}
