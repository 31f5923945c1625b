/*
 * Lists lock records, each showing the process step, the upload date and the lock's RFID number.
 * Rows are inflated only when none is offered for reuse, and their views are kept in a ViewHolder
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
import com.beltezo.rfidlock.model.RecordModel
import com.beltezo.rfidlock.types.ProcessState

/**
 * 锁记录界面的适配器
 */
class RecordAdapter(
    private val context: Context, recordList: List<RecordModel>
) : BaseAdapter() {

    private val records: List<RecordModel> = recordList

    override fun getCount(): Int {
        return records.size
    }

    override fun getItem(index: Int): Any {
        return records[index]
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    /**
     * The holder comes either from a fresh inflation or from the tag of a reused row.
     */
    override fun getView(position: Int, cellView: View?, parent: ViewGroup): View {
        var convertView = cellView
        var holder: ViewHolder? = null
        val recordModel = getItem(position) as RecordModel
        if (convertView == null) {
            holder = ViewHolder()
            convertView = LayoutInflater.from(context).inflate(R.layout.item_listview_lock_record, null, false)
            holder.tvProcess = convertView.findViewById(R.id.tv_process)
            holder.tvTime = convertView.findViewById(R.id.tv_time)
            holder.tvLockRfid = convertView.findViewById(R.id.tv_lock_rfid)
            convertView.tag = holder
        } else {
            holder = convertView.tag as ViewHolder
        }

        // 设置值
        val statusValue = recordModel.status
        // A status that matches none of seal, check or open clears the process text of a reused
        // row.
        when (statusValue) {
            ProcessState.SEAL.state -> holder.tvProcess?.text = context.getString(R.string.process_close)
            ProcessState.CHECK.state -> holder.tvProcess?.text = context.getString(R.string.process_check)
            ProcessState.OPEN.state -> holder.tvProcess?.text = context.getString(R.string.process_open)
            else -> holder.tvProcess?.text = ""
        }
        // The lock number and upload date are copied as they are, with no formatting.
        holder.tvLockRfid?.text = recordModel.lockNumber
        holder.tvTime?.text = recordModel.uploadDate
        return convertView!!
    }

    /**
     * Holds the row's three text views so they are looked up only once.
     */
    inner class ViewHolder {
        var tvProcess: TextView? = null
        var tvTime: TextView? = null
        var tvLockRfid: TextView? = null
    }

}
