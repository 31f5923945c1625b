package com.beltezo.rfidlock.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView
import com.beltezo.rfidlock.model.BluetoothModel

/**
 * Bluetooth readers found by a search: the name, and under it the address. The "searching" row
 * has an empty address, so only its text shows. A connected reader is marked with a check.
 */
class BluetoothDeviceAdapter(private val context: Context?, private val devices: List<BluetoothModel>) : BaseAdapter() {

    override fun getCount(): Int {
        return devices.size
    }

    override fun getItem(position: Int): Any {
        return devices[position]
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
            viewHolder.tvName = convertView.findViewById(android.R.id.text1)
            viewHolder.tvAddress = convertView.findViewById(android.R.id.text2)
            convertView.tag = viewHolder
        } else {
            viewHolder = convertView.tag as ViewHolder
        }

        val device = getItem(position) as BluetoothModel
        val address: String? = device.address
        // Some devices report no name; their address stands in for it.
        val name: String? = if (device.deviceName.isNullOrEmpty()) address else device.deviceName
        viewHolder.tvName?.text = if (device.isConnected) "\u2713 $name" else name
        viewHolder.tvAddress?.text = address
        viewHolder.tvAddress?.visibility = if (address.isNullOrEmpty()) View.GONE else View.VISIBLE
        return convertView!!
    }

    private class ViewHolder {
        var tvName: TextView? = null
        var tvAddress: TextView? = null
    }
}
