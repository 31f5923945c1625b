/*
 * Lists orders by number only. It uses the same inflate-or-reuse pattern, with the single text
 * view kept in a ViewHolder in the row's tag.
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

/**
 * 订单列表的适配器
 */
class LogisticListAdapter(private val context: Context, orderModelList: List<LogisticModel>) : BaseAdapter() {

    private val logisticModels: List<LogisticModel> = orderModelList

    override fun getCount(): Int {
        return logisticModels.size
    }

    override fun getItem(position: Int): Any {
        return logisticModels[position]
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getView(position: Int, cellView: View?, parent: ViewGroup): View {
        var convertView: View? = cellView
        val viewHolder: ViewHolder
        val logisticModel = getItem(position) as LogisticModel
        if (convertView == null) {
            viewHolder = ViewHolder()
            // Passing parent with attachToRoot set to false lets the parent's layout params apply
            // to the row without adding it to the parent. The ListView adds the row itself.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_listview_close_order_list, parent, false)
            viewHolder.tvOrderNumber = convertView.findViewById(R.id.tv_order_number)
            convertView.tag = viewHolder
        } else {
            viewHolder = convertView.tag as ViewHolder
        }
        // Set on every bind, so a reused row always shows the number for its current position.
        viewHolder.tvOrderNumber?.text = logisticModel.number
        return convertView!!
    }

    inner class ViewHolder {
        var tvOrderNumber: TextView? = null
    }

}
