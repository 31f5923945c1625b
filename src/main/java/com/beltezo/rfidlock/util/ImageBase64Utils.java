/*
 * Converts between bitmaps and Base64 text. Encoding compresses to JPEG at quality 90 and uses
 * Base64.DEFAULT, whose output contains line breaks; decoding reverses this with BitmapFactory.
 */
package com.beltezo.rfidlock.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * 把图片转换成Base64字符串
 */
public class ImageBase64Utils {

    /**
     * Image 转BASE64的字符串
     */
    static String bitmapToBase64(Bitmap bitmap) {
        // A null bitmap, or an IOException, leaves the result null.
        String result = null;
        ByteArrayOutputStream baos = null;
        try {
            if (bitmap != null) {
                baos = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, baos);

                baos.flush();
                baos.close();

                byte[] bitmapBytes = baos.toByteArray();
                result = Base64.encodeToString(bitmapBytes, Base64.DEFAULT);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // The stream is closed a second time here; closing a ByteArrayOutputStream has no
            // effect on its data.
            try {
                if (baos != null) {
                    baos.flush();
                    baos.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * base64字符串转bitmap
     */
    public static Bitmap base64ToBitmap(String string) {
        byte[] bitmapArray;
        bitmapArray = Base64.decode(string, Base64.DEFAULT);
        // Returns null when the bytes do not form an image BitmapFactory can read; text that is
        // not valid Base64 makes Base64.decode throw IllegalArgumentException.
        return BitmapFactory.decodeByteArray(bitmapArray, 0, bitmapArray.length);
    }
}
