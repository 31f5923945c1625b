/*
 * A compound header view that inflates top_tip_view into itself. It fills its title, its content
 * text and the arrow's visibility from XML attributes, and setTitle and setContent replace the
 * texts later.
 */
package com.beltezo.rfidlock.customview

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.beltezo.rfidlock.R

class TopTipView : LinearLayout {

    constructor( context: Context, attrs: AttributeSet) : super(context, attrs) {
        LayoutInflater.from(context).inflate(R.layout.top_tip_view, this)
        // Attributes are read by position in the TopTipView styleable array, so these indexes must
        // follow its declared order. A missing arrow flag hides the arrow.
        val ta = context.obtainStyledAttributes(attrs, R.styleable.TopTipView)
        val title = ta.getString(2)

        val titleTv:TextView = findViewById(R.id.tv_title)
        titleTv.text = title
        val contentTv:TextView = findViewById(R.id.tv_content)
        contentTv.text = ta.getString(0)

        val arrowIv:ImageView = findViewById(R.id.iv_arrow)
        arrowIv.visibility = if (ta.getBoolean(1, false)) View.VISIBLE else View.GONE

        ta.recycle()
    }

    fun setTitle(title : String){
        val view:TextView = findViewById(R.id.tv_title)
        view.text = title
    }

    fun setContent(content : String) {
        val view:TextView = findViewById(R.id.tv_content)
        view.text = content
    }
}
