/*
 * Chooses the next page: if either number or both are filled it opens the record list with the two
 * numbers; only when both are empty does it open the logistic list with the time range.
 */
package com.beltezo.rfidlock.presenter.query

import android.content.Context
import android.text.TextUtils
import com.beltezo.rfidlock.mvp.query.QueryContract

class QueryPresenter(private val mContext : Context, private val mView : QueryContract.QueryView) : QueryContract.QueryPresenter {

    override fun query(logisticNumber: String, lockNumber: String, startTime : String, endTime : String) {
        // Together the three clauses are true when at least one number is non-empty; on that
        // branch the times are dropped.
        if (!TextUtils.isEmpty(logisticNumber) && !TextUtils.isEmpty(lockNumber)
            || (!TextUtils.isEmpty(logisticNumber) && TextUtils.isEmpty(lockNumber))
            || (TextUtils.isEmpty(logisticNumber) && !TextUtils.isEmpty(lockNumber))) {
            //show record list page.
            mView.navigateToRecordList(logisticNumber, lockNumber)
        } else {
            //show logistic list page.
            mView.navigateToLogisticList(startTime, endTime)
        }
    }
}
