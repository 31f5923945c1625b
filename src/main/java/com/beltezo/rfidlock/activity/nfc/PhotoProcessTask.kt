/*
 * Off the UI thread, turns raw camera bytes into a rotated, cropped, compressed image and posts it
 * with what = 100 to the slot's PhotoHandler.
 */
package com.beltezo.rfidlock.activity.nfc

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.os.Message
import com.beltezo.rfidlock.util.ImageCompress

internal class PhotoProcessTask
(private val data: ByteArray, private val photoHandler: TakePhotoActivity.PhotoHandler) : Runnable {

    override fun run() {
        val bitmap = BitmapFactory.decodeByteArray(data, 0, data.size)

        val matrix = Matrix()
        matrix.preRotate(90f)

        // Rotate and crop to a 3:4 region based on the shorter side
        val min = if (bitmap.width >= bitmap.height) bitmap.height else bitmap.width
        // For example, a 4000×3000 capture gives min 3000 and a 2250×3000 top-left region, which
        // is rotated to 3000×2250.
        val tmpBitmap = Bitmap.createBitmap(bitmap, 0, 0,
                min * 3 / 4, min, matrix, true)

        try {
            val comp = ImageCompress.comp(tmpBitmap)

            val message = photoHandler.obtainMessage()
            message.what = 100
            message.obj = comp
            message.sendToTarget()
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }
}
