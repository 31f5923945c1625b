/*
 * Shows one row per LockModel with the lock number, a type label and a state icon. It reuses rows
 * through a ViewHolder kept in the row's tag.
 */
package com.beltezo.rfidlock.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.TextView
import com.beltezo.rfidlock.R
import com.beltezo.rfidlock.model.LockModel
import com.beltezo.rfidlock.types.LockType

/**
 * 锁列表的适配器
 */
class LockListAdapter(mContext: Context, list: List<LockModel>) : BaseAdapter() {

    private val context: Context = mContext
    private val lockModels: List<LockModel> = list

    override fun getCount(): Int {
        return lockModels.size
    }

    override fun getItem(index: Int): Any {
        return lockModels[index]
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    /**
     * A new row is inflated only when no row is offered for reuse. Otherwise the holder is read
     * back from the tag that was set when the row was first inflated.
     */
    override fun getView(position: Int, cellView: View?, parent: ViewGroup): View {
        var convertView: View? = cellView
        val lockModel: LockModel = getItem(position) as LockModel
        var holder: ViewHolder? = null

        if (convertView == null) {
            holder = ViewHolder()
            convertView = LayoutInflater.from(context).inflate(R.layout.item_lock_list, null, false)
            holder.tvLockNumber = convertView.findViewById(R.id.tv_lock_list_item)
            holder.tvLockType = convertView.findViewById(R.id.tv_lock_type)
            holder.ivState = convertView.findViewById(R.id.iv_state)
            convertView.tag = holder
        } else {
            holder = convertView.tag as ViewHolder
        }

        holder.tvLockNumber?.text = lockModel.number

        // Only the electronic and ordinary lock types have labels. Any other type value leaves the
        // text empty.
        var typeLabel = ""
        val type = lockModel.type
        if (type == LockType.Electronic.lockType) {
            typeLabel = context.getString(R.string.lock_elec)
        } else if (type == LockType.Ordinary.lockType) {
            typeLabel = context.getString(R.string.lock_ordinary)
        }

        holder.tvLockType?.text = typeLabel
        // GONE removes the icon from the layout, so a row that is not uploaded takes no space for
        // it.
        holder.ivState?.visibility = if (lockModel.isUploaded) View.VISIBLE else View.GONE

        return convertView!!
    }

    /**
     * Holds the row's three views so later binds need no findViewById lookups.
     */
    inner class ViewHolder {
        var tvLockNumber: TextView? = null
        var tvLockType: TextView? = null
        var ivState: ImageView? = null
    }

}
