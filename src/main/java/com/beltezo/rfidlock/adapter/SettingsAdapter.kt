package com.beltezo.rfidlock.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView
import com.beltezo.rfidlock.model.TitleContentEntity

/**
 * Settings rows: the title, and under it the current value when the row has one.
 */
class SettingsAdapter(private val context: Context?, private val items: List<TitleContentEntity>?) : BaseAdapter() {

    override fun getCount(): Int {
        return items?.size ?: 0
    }

    override fun getItem(position: Int): Any {
        return items!![position]
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getView(position: Int, cellView: View?, parent: ViewGroup): View {
        var convertView: View? = cellView
        val viewHolder: ViewHolder
        if (convertView == null) {
            convertView = LayoutInflater.from(context ?: parent.context)
                    .inflate(android.R.layout.simple_list_item_2, parent, false)
            viewHolder = ViewHolder()
            viewHolder.tvTitle = convertView.findViewById(android.R.id.text1)
            viewHolder.tvContent = convertView.findViewById(android.R.id.text2)
            convertView.tag = viewHolder
        } else {
            viewHolder = convertView.tag as ViewHolder
        }

        val entity = getItem(position) as TitleContentEntity
        viewHolder.tvTitle?.text = entity.title
        viewHolder.tvContent?.text = entity.content
        viewHolder.tvContent?.visibility = if (entity.content.isNullOrEmpty()) View.GONE else View.VISIBLE
        return convertView!!
    }

    private class ViewHolder {
        var tvTitle: TextView? = null
        var tvContent: TextView? = null
    }
}
