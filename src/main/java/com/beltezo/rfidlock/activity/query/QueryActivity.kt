/*
 * Builds the query form: order and lock number fields, a start and end date, and an order status
 * chosen from a bottom sheet. onCreate sets the default dates and status, hooks up the date
 * pickers and the query button, then creates the presenter. The query button hands the raw texts
 * of all four fields to the presenter, which answers through navigateToLogisticList or
 * navigateToRecordList. The status picked in the sheet is kept in logisticState and is only read
 * when the logistic list is opened.
 */
package com.beltezo.rfidlock.activity.query

import android.app.DatePickerDialog
import android.os.Bundle
import android.support.design.widget.BottomSheetDialog
import android.view.View
import android.widget.AdapterView
import android.widget.DatePicker
import android.widget.ListView
import android.widget.SimpleAdapter
import android.widget.TextView
import com.beltezo.rfidlock.R
import com.beltezo.rfidlock.activity.BaseActivity
import com.beltezo.rfidlock.presenter.query.QueryPresenter
import com.beltezo.rfidlock.types.LogisticStateType
import com.beltezo.rfidlock.mvp.query.QueryContract
import kotlinx.android.synthetic.main.activity_query.*
import java.util.ArrayList
import java.util.Calendar
import java.util.GregorianCalendar
import java.util.HashMap

class QueryActivity : BaseActivity(), View.OnClickListener, QueryContract.QueryView {
    private var mPresenter: QueryContract.QueryPresenter? = null
    /**
     * Matches the first label shown at start-up, since position 0 of the sheet also maps to ALL.
     */
    private var logisticState = LogisticStateType.ALL

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_query)

        bindListeners()

        mPresenter = QueryPresenter(this, this)
    }

    override fun navigateToLogisticList(startTime: String, endTime: String) {
        LogisticRecordListActivity.start(this, logisticState, startTime, endTime)
    }

    override fun navigateToRecordList(logisticNumber: String, lockNumber: String) {
        // No order id is passed, so the record list gets its -1 default.
        LockRecordListActivity.start(this, logisticNumber, lockNumber)
    }

    private fun bindListeners() {
        initDefaultDates()
        initStatusSheet()

        llStartTime.setOnClickListener(this)
        llEndTime.setOnClickListener(this)
        btnQuery.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                val orderNum = etOrderNum.getText().toString()
                val lockNum = etLockNum.getText().toString()
                val startTime = tvStartTime.getText().toString()
                val endTime = tvEndTime.getText().toString()

                // Dates go as the text shown in the fields, in the year-month-day form that
                // formatTime produces.
                mPresenter?.query(
                    orderNum,
                    lockNum,
                    startTime,
                    endTime
                )
            }
        })
    }

    // Default range: from one month ago until today
    private fun initDefaultDates() {
        val date = Calendar.getInstance()
        val year = date.get(Calendar.YEAR)
        val month = date.get(Calendar.MONTH)
        val day = date.get(Calendar.DAY_OF_MONTH)

        tvEndTime.setText(formatTime(year, month, day))

        // Calendar months count from 0, so January (0) wraps to December (11) of the previous
        // year.
        var last: Int
        var lastYear: Int
        if (month == 0) {
            last = 11
            lastYear = year - 1
        } else {
            last = month - 1
            lastYear = year
        }
        // The day is kept where that month has it, so 31 March gives a start of the last day of
        // February.
        tvStartTime.setText(formatTime(lastYear, last,
                minOf(day, GregorianCalendar(lastYear, last, 1).getActualMaximum(Calendar.DAY_OF_MONTH))))
    }

    /**
     * Takes a zero-based month, as Calendar and DatePicker give it, and pads month and day to two
     * digits: month 2 and day 5 give year-03-05.
     */
    private fun formatTime(year: Int, month: Int, day: Int): String {
        val shownMonth = month + 1
        val strMonth = if (shownMonth < 10) "0" + shownMonth else shownMonth.toString() + ""
        val strDay = if (day < 10) "0" + day else day.toString() + ""
        return year.toString() + "-" + strMonth + "-" + strDay
    }

    private fun initStatusSheet() {
        val logisticStatusArray = resources.getStringArray(R.array.order_status)
        // Status labels come from a resource array; index 0 is shown first, to match the default
        // state.
        tvLogisticStatus.setText(logisticStatusArray[0])

        val dialog = BottomSheetDialog(this)
        val data = ArrayList<HashMap<String, String>>()
        logisticStatusArray.forEach{status ->
            val map = HashMap<String, String>()
            map.put("status", status)
            data.add(map)
        }
        val listView = ListView(this)
        val adapter = SimpleAdapter(this, data, R.layout.item_logistic_bottom_sheet,
            arrayOf("status"), intArrayOf(R.id.tvStatus))
        listView.setAdapter(adapter)
        listView.setOnItemClickListener(object : AdapterView.OnItemClickListener {
            override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                // Only positions 0 to 3 change the state; any further label in the array updates
                // the text but keeps the previous state.
                when (position) {
                    0 -> logisticState = LogisticStateType.ALL
                    1 -> logisticState = LogisticStateType.EXCEPTION
                    2 -> logisticState = LogisticStateType.PROCESSING
                    3 -> logisticState = LogisticStateType.OPENED
                }
                tvLogisticStatus.setText(logisticStatusArray[position])
                dialog.dismiss()
            }
        })
        adapter.notifyDataSetChanged()

        dialog.setContentView(listView)
        rlStatus.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                dialog.show()
            }
        })
    }

    /**
     * Serves both date rows: the picker always opens on today's date, and the clicked row's id
     * chooses which text field gets the result.
     */
    override fun onClick(v: View?) {
        v?.run {
            val date = Calendar.getInstance()
            DatePickerDialog(this@QueryActivity, object: DatePickerDialog.OnDateSetListener{
                override fun onDateSet(dp: DatePicker?, year: Int, month: Int, day: Int) {
                    var tv : TextView
                    // Any other view that routes its clicks here leaves both fields untouched.
                    when(this@run.id) {
                        R.id.llStartTime -> tv = tvStartTime
                        R.id.llEndTime -> tv = tvEndTime
                        else -> return
                    }
                    tv.setText(formatTime(year, month, day))
                }
            }, date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH)).show()
        }
    }
}
