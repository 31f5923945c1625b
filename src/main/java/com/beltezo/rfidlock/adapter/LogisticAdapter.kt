/*
 * Lists order records, showing each order's number and a text for its status. getView inflates a
 * row only when no row is offered for reuse and keeps the row's two text views in a ViewHolder
 * stored as the row's tag.
 */
package com.beltezo.rfidlock.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView
import com.beltezo.rfidlock.R
import com.beltezo.rfidlock.model.LogisticModel
import com.beltezo.rfidlock.types.LogisticStateType

/**
 * 订单记录的适配器
 */
class LogisticAdapter(private val context: Context, logisticModelList: List<LogisticModel>) : BaseAdapter() {

    private val logisticModels: List<LogisticModel> = logisticModelList

    override fun getCount(): Int {
        return logisticModels.size
    }

    override fun getItem(index: Int): Any {
        return logisticModels[index]
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    /**
     * Every bind sets both the state text and the order number, so a reused row never keeps text
     * from an earlier position.
     */
    override fun getView(position: Int, cellView: View?, parent: ViewGroup): View {
        var convertView = cellView
        var holder: ViewHolder? = null
        val logisticModel = getItem(position) as LogisticModel

        if (convertView == null) {
            holder = ViewHolder()
            convertView = LayoutInflater.from(context).inflate(R.layout.item_listview_order_record, null, false)
            holder.tvState = convertView.findViewById(R.id.tv_state)
            holder.tvOrderNumber = convertView.findViewById(R.id.tv_order_number)
            convertView.tag = holder
        } else {
            holder = convertView.tag as ViewHolder
        }

        val statusValue = logisticModel.status

        // Only the processing, opened and exception states get their own labels. Every other
        // status value, including unknown ones, shows the closed label.
        when (statusValue) {
            LogisticStateType.PROCESSING.state -> holder.tvState?.text = context.getString(R.string.logistic_progressing)
            LogisticStateType.OPENED.state -> holder.tvState?.text = context.getString(R.string.logistic_open)
            LogisticStateType.EXCEPTION.state -> holder.tvState?.text = context.getString(R.string.logistic_exception)
            else -> holder.tvState?.text = context.getString(R.string.logistic_close)
        }

        holder.tvOrderNumber?.text = logisticModel.number

        return convertView!!
    }

    /**
     * Holds the row's state and order-number views so that only inflation looks them up.
     */
    inner class ViewHolder {
        var tvState: TextView? = null
        var tvOrderNumber: TextView? = null
    }

}
