/*
 * Shows the lock records for one logistic order or lock, filtered by the extras that start puts in
 * the launching intent. onCreate reads those extras and starts the presenter. load then receives
 * the record list, wraps it in the adapter, wires clicks and load-more, and asks the presenter for
 * a first refresh. Later refreshes come through updateList, which only notifies the adapter, so
 * new rows must arrive by changing the same list that was passed to load.
 */
package com.beltezo.rfidlock.activity.query

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.beltezo.rfidlock.R
import com.beltezo.rfidlock.adapter.RecordAdapter
import com.beltezo.rfidlock.activity.BaseActivity
import com.beltezo.rfidlock.customview.LoadMoreListView
import com.beltezo.rfidlock.model.RecordModel
import com.beltezo.rfidlock.presenter.query.RecordListPresenter
import com.beltezo.rfidlock.mvp.query.RecordListContract
import kotlinx.android.synthetic.main.activity_lock_record_list.*
import java.util.ArrayList

class LockRecordListActivity : BaseActivity(), RecordListContract.RecordListView, LoadMoreListView.OnLoadingMoreListener {
    /**
     * -1 stands for no order id; start writes it into the intent even when the caller gives none.
     */
    private var logisticId = -1
    private var logisticNumber: String? = null
    private var lockNumber: String? = null
    private var adapter: RecordAdapter? = null
    private var presenter: RecordListContract.RecordListPresenter? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_lock_record_list)

        logisticId = intent.getIntExtra(LOGISTIC_ID, -1)
        logisticNumber = intent.getStringExtra(LOGISTIC_NUMBER)
        lockNumber = intent.getStringExtra(LOCK_NUMBER)

        presenter = RecordListPresenter(this, this)
        presenter?.start()
    }

    /**
     * Shows the order number it is given and redraws whatever rows the adapter's list holds now.
     */
    override fun updateList(logisticNumber: String) {
        with(tvLogisticNumber) { text = logisticNumber }
        adapter?.notifyDataSetChanged()
    }

    override fun load(recordList: ArrayList<RecordModel>) {
        adapter = RecordAdapter(this, recordList)
        with(lvRecordList) {
            setAdapter(this@LockRecordListActivity.adapter)
        }
        with(lvRecordList) {
            setOnRefreshListener(this@LockRecordListActivity)
        }
        with(lvRecordList) {
            setOnItemClickListener { parent, view, position, id ->
                if (position < recordList.size) {
                    LockRecordDetailActivity.start(this@LockRecordListActivity, recordList[position].id)
                }
            }
        }

        presenter?.refresh(logisticNumber, lockNumber, logisticId)
    }

    override fun showLoading() {
        with(lvRecordList) { loadMore() }
    }

    override fun hideLoading() {
        with(lvRecordList) { loadMoreComplete() }
    }

    /**
     * Load-more repeats the same refresh with unchanged filters; no page or offset is kept in this
     * activity.
     */
    override fun onLoadingMore() {
        presenter?.refresh(logisticNumber, lockNumber, logisticId)
    }

    companion object {
        private const val LOGISTIC_ID = "logistic_id"
        private const val LOGISTIC_NUMBER = "logistic_number"
        private const val LOCK_NUMBER = "lock_number"

        fun start(context: Context, logisticNumber: String? = null, lockNumber: String? = null, logisticId : Int = -1) {
            context.startActivity(Intent(context, LockRecordListActivity::class.java).apply {
                putExtra(LOGISTIC_ID, logisticId)
                // Null numbers are left out of the intent, so onCreate reads them back as null.
                logisticNumber?.let { putExtra(LOGISTIC_NUMBER, logisticNumber) }
                lockNumber?.let { putExtra(LOCK_NUMBER, lockNumber) }
            })
        }
    }
}
