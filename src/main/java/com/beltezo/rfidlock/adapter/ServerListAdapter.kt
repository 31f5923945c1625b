/*
 * Feeds a list of ServerListEntity items to a list view, one row per entity, showing its
 * serverName and a radio button that mirrors isSelected. Rows are recycled through a ViewHolder
 * stored in each view's tag. updateSelectView makes the selection exclusive by clearing every
 * entity's flag and setting the chosen one. It then calls notifyDataSetChanged, so getView redraws
 * every radio button from those same entities.
 */
package com.beltezo.rfidlock.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.RadioButton
import android.widget.TextView

import com.beltezo.rfidlock.R
import com.beltezo.rfidlock.model.ServerListEntity

class ServerListAdapter(private val mContext:Context, private val mServerListEntities:List<ServerListEntity>): BaseAdapter(){

    override fun getCount(): Int {
        return mServerListEntities.count()
    }

    override fun getItem(position: Int): Any {
        return mServerListEntities[position]
    }

    override fun getItemId(position: Int): Long {
        // Ids are plain positions, so they change whenever the list order changes.
        return position.toLong()
    }

    override fun getView(position: Int, cellView: View?, parent: ViewGroup): View? {
        val item = getItem(position) as ServerListEntity
        var view = cellView
        val holder: ViewHolder

        if (view == null) {
            view = LayoutInflater.from(mContext).inflate(R.layout.item_server_list, null, false)
            holder = ViewHolder()
            holder.tvServerAddress = view.findViewById(R.id.tv_server_address)
            holder.selectBtn = view.findViewById(R.id.select_btn)
            // The holder is cached in the tag so a recycled row skips findViewById. The else branch relies
            // on every row having been built here.
            view.tag = holder
        } else {
            holder = view.tag as ViewHolder
        }

        holder.tvServerAddress?.text = item.serverName
        holder.selectBtn?.isChecked = item.isSelected

        return view
    }

    private inner class ViewHolder {
        internal var tvServerAddress: TextView? = null
        internal var selectBtn: RadioButton? = null
    }

    /**
     * Mutates the given entities in place; for example, with three servers and position 2, the
     * flags become false, false, true.
     */
    fun updateSelectView(position: Int) {
        mServerListEntities.forEach { it.isSelected = false }
        mServerListEntities[position].isSelected = true;
        notifyDataSetChanged()
    }


}
