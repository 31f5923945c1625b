/*
 * Fills a grid menu from a list of maps, each holding an "icon" drawable id and a "title" string,
 * and draws each cell by its fixed grid position. getView inflates a cell only when none is
 * offered for reuse and keeps its icon and title views in a ViewHolder stored as the cell's tag.
 * It then colors titles, dims cells whose permission check fails and hides positions 6 and 7. Each
 * new title also gets a layout listener that shrinks the text when the title is wider than its
 * view.
 */
package com.beltezo.rfidlock.adapter

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.TextView
import com.beltezo.rfidlock.R
import com.beltezo.rfidlock.model.PermissionModel

class GridMenuAdapter(mContext: Context, gridViewList: List<Map<String, Any>>) : BaseAdapter() {

    private val context: Context = mContext
    private val gridItems: List<Map<String, Any>> = gridViewList
    private val permissionModel = PermissionModel()

    /**
     * Both checks must pass. A missing "can_write_rfid" flag in the "user_info" preferences counts
     * as false, and then PermissionModel is not asked at all.
     */
    private fun hasRfidWritePermission(): Boolean {
        // 检查用户配置表中的权限
        val sharedPreferences = context.getSharedPreferences("user_info", Context.MODE_PRIVATE)
        val isEnabled = sharedPreferences.getBoolean("can_write_rfid", false)
        if (!isEnabled) {
            return false
        }
        return permissionModel.checkPermission(context, "canWriteRFID")
    }

    override fun getCount(): Int = gridItems.size

    override fun getItem(index: Int): Map<String, Any> = gridItems[index]

    override fun getItemId(position: Int): Long = position.toLong()

    /**
     * The map values are cast directly, so "icon" must hold an Int and "title" a String, or
     * binding throws a ClassCastException.
     */
    override fun getView(position: Int, gridCell: View?, parent: ViewGroup): View {
        var gridCell = gridCell
        val item = getItem(position)

        val holder: ViewHolder
        if (gridCell == null) {
            gridCell = LayoutInflater.from(context).inflate(R.layout.item_index_gridview_menu, null, false)
            holder = ViewHolder()
            holder.ivIcon = gridCell.findViewById(R.id.iv_icon)
            holder.tvIconTitle = gridCell.findViewById(R.id.tv_icon_title)

            // The listener is added only when the cell is first inflated, so each title view keeps
            // one listener for its whole life while it is reused for different positions.
            holder.tvIconTitle?.let { textView ->
                textView.viewTreeObserver?.addOnGlobalLayoutListener(IconTitleLayoutListener(textView, holder))
            }

            gridCell.tag = holder
        } else {
            holder = gridCell.tag as ViewHolder
        }

        // The color depends only on position, not on the item. Positions 8 and 9 share rgb(255,
        // 152, 0).
        when (position) {
            4 -> {
                holder.tvIconTitle?.setTextColor(Color.rgb(76, 175, 80))
            }

            5 -> {
                holder.tvIconTitle?.setTextColor(Color.rgb(244, 67, 54))
            }

            8 -> {
                holder.tvIconTitle?.setTextColor(Color.rgb(255, 152, 0))
            }

            9 -> {
                holder.tvIconTitle?.setTextColor(Color.rgb(255, 152, 0))
            }
        }

        // 无权限的菜单项显示为半透明
        if ((position == 0 && !permissionModel.checkPermission(context, "appaddorder"))
            || (position == 1 && !permissionModel.checkPermission(context, "appseal"))
            || (position == 2 && !permissionModel.checkPermission(context, "appsign"))
            || (position == 3 && !permissionModel.checkPermission(context, "appopen"))
            || (position == 4 && !permissionModel.checkPermission(context, "appquery"))
            || (position == 8 && !hasRfidWritePermission())
        ) {
            // imageAlpha runs from 0 to 255, so 50 leaves the icon about a fifth opaque. The
            // title's view alpha of 0.5 halves it.
            holder.ivIcon?.imageAlpha = 50
            holder.tvIconTitle?.alpha = 0.5f
        } else {
            // A reused cell may have been dimmed for another position.
            holder.ivIcon?.imageAlpha = 255
            holder.tvIconTitle?.alpha = 1f
        }

        holder.ivIcon?.setImageResource(item["icon"] as Int)
        holder.tvIconTitle?.text = item["title"] as String
        // The size is set to 12sp on every bind. The layout listener may lower it to 10sp after
        // the next layout pass.
        holder.tvIconTitle?.textSize = 12f

        // INVISIBLE still takes up space, so positions 6 and 7 stay as empty slots and later cells
        // do not move up.
        if (position == 6 || position == 7) {
            gridCell!!.visibility = View.INVISIBLE
        } else {
            gridCell!!.visibility = View.VISIBLE
        }

        return gridCell!!
    }

    private inner class ViewHolder {
        internal var ivIcon: ImageView? = null
        internal var tvIconTitle: TextView? = null
    }

    // 标题文字超出宽度时缩小字号
    private class IconTitleLayoutListener(private val textView: TextView, private val holder: ViewHolder) : ViewTreeObserver.OnGlobalLayoutListener {

        /**
         * Copies the view's current text size in pixels into its paint, then measures the title.
         * For example, a title measured at 130px in a 120px wide view is set to 10sp. The listener
         * runs on every global layout of the tree, not just once.
         */
        override fun onGlobalLayout() {
            textView.paint.apply {
                textSize = textView.textSize
                val title = textView.text.toString()
                val titleWidth = measureText(title)
                if (titleWidth > textView.width) {
                    holder.tvIconTitle?.textSize = 10f
                }
            }
        }
    }


}
