package com.beltezo.rfidlock.activity

import android.graphics.Color
import android.os.Bundle
import android.view.ViewGroup
import android.widget.ImageView
import com.beltezo.rfidlock.RFIDApplication

/**
 * Shows the photo stored in RFIDApplication.tempBitmap full screen, for viewing only.
 */
class FullPhotoActivityWithoutRePhoto : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val photo = ImageView(this)
        photo.setBackgroundColor(Color.BLACK)
        photo.scaleType = ImageView.ScaleType.FIT_CENTER
        photo.setImageBitmap((application as RFIDApplication).tempBitmap)
        setContentView(photo, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
    }
}
