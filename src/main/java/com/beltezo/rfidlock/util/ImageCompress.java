/*
 * Shrinks bitmaps in three ways: by lowering JPEG quality until the encoded size is at most 80 KB,
 * by subsampling a file on decode to roughly screen size, and by combining a quality step with
 * subsampling toward 480×800. Each way encodes or reads the image, measures it, then decodes a new
 * Bitmap from the result.
 */
package com.beltezo.rfidlock.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.Display;
import android.view.WindowManager;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

/**
 * Title: 图片压缩
 * Description: 图片压缩
 */
public class ImageCompress {

    /**
     * 循环降低质量压缩图片，直到文件达到要求
     */
    public static Bitmap compressImage(Bitmap image) {

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        image.compress(Bitmap.CompressFormat.JPEG, 100, baos);// 质量压缩方法，这里100表示不压缩，把压缩后的数据存放到baos中
        int options = 100;
        // Sizes are compared in whole kilobytes by integer division, so anything up to 82943 bytes
        // counts as 80 and passes.
        while (baos.toByteArray().length / 1024 > 80) { // 循环判断如果压缩后图片是否大于80kb,大于继续压缩
            options -= 10;// 每次都减少10
            // The loop exits after quality 0 has been tried, so the result can still be above 80
            // KB.
            if (options < 0) {
                break;
            }
            baos.reset();// 重置baos即清空baos
            image.compress(Bitmap.CompressFormat.JPEG, options, baos);// 这里压缩options%，把压缩后的数据存放到baos中
        }
        ByteArrayInputStream isBm = new ByteArrayInputStream(
                baos.toByteArray());// 把压缩后的数据baos存放到ByteArrayInputStream中
        // The returned bitmap keeps the original width and height; only JPEG detail is lost.
        Bitmap bitmap = BitmapFactory.decodeStream(isBm, null, null);// 把ByteArrayInputStream数据生成图片
        return bitmap;
    }

    /**
     * 按屏幕尺寸缩放读取图片文件
     */
    public static Bitmap getScaleBitmap(Context context, String path) {
        BitmapFactory.Options op = new BitmapFactory.Options();
        op.inJustDecodeBounds = true;
        // With inJustDecodeBounds set, no pixels are decoded and only outWidth and outHeight are
        // filled in.
        Bitmap bmp = BitmapFactory.decodeFile(path, op);
        int m_w = op.outWidth;
        int m_h = op.outHeight;

        Display display = ((WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        int screenWidth = display.getWidth();
        int screenHeight = display.getHeight();
        op.inSampleSize = 1;
        // The longer side is compared with the matching screen dimension. For example, a
        // 4000-pixel-wide landscape image on a 1080-pixel-wide screen gives 4000 / 1080 = 3, which
        // the decoder may round down to a power of two, here 2.
        if (m_w > m_h) {
            if (m_w > screenWidth) {
                op.inSampleSize = m_w / screenWidth;
            }
        } else {
            if (m_h > screenHeight)
                op.inSampleSize = m_h / screenHeight;
        }
        // The bounds flag must be cleared, or the second decode would again return no bitmap.
        op.inJustDecodeBounds = false;
        bmp = BitmapFactory.decodeFile(path, op);
        return bmp;
    }

    /**
     * 通过质量压缩、尺寸缩放压缩来压缩图片
     */
    public static Bitmap comp(Bitmap image) {

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        image.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        if (baos.toByteArray().length / 1024 > 1024) {// 判断如果图片大于1M,进行压缩避免在生成图片（BitmapFactory.decodeStream）时溢出
            baos.reset();// 重置baos即清空baos
            image.compress(Bitmap.CompressFormat.JPEG, 50, baos);// 这里压缩50%，把压缩后的数据存放到baos中
        }
        ByteArrayInputStream isBm = new ByteArrayInputStream(
                baos.toByteArray());
        BitmapFactory.Options newOpts = new BitmapFactory.Options();
        // 开始读入图片，此时把options.inJustDecodeBounds 设回true了
        newOpts.inJustDecodeBounds = true;
        // This pass only measures the compressed image, so the stream is read once here and a
        // fresh stream is built for the real decode.
        BitmapFactory.decodeStream(isBm, null, newOpts);
        newOpts.inJustDecodeBounds = false;
        int w = newOpts.outWidth;
        int h = newOpts.outHeight;
        // 现在主流手机比较多是800*480分辨率，所以高和宽我们设置为
        float hh = 800f;// 这里设置高度为800f
        float ww = 480f;// 这里设置宽度为480f
        // 缩放比。由于是固定比例缩放，只用高或者宽其中一个数据进行计算即可
        int be = 1;// be=1表示不缩放
        // For example, 1200×1600 goes to the height branch: 1600 / 800 = 2. A square image matches
        // neither branch and is not subsampled.
        if (w > h && w > ww) {// 如果宽度大的话根据宽度固定大小缩放
            be = (int) (newOpts.outWidth / ww);
        } else if (w < h && h > hh) {// 如果高度高的话根据高度固定大小缩放
            be = (int) (newOpts.outHeight / hh);
        }
        if (be <= 0) {
            be = 1;
        }
        newOpts.inSampleSize = be;// 设置缩放比例
        // Each pixel then takes two bytes instead of four, and transparency is lost.
        newOpts.inPreferredConfig = Bitmap.Config.RGB_565;//降低图片从ARGB8888到RGB565
        // 重新读入图片，注意此时已经把options.inJustDecodeBounds 设回false了
        return BitmapFactory.decodeStream(new ByteArrayInputStream(baos.toByteArray()), null, newOpts);
    }

}
