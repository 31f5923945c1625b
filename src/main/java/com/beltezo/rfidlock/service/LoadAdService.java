package com.beltezo.rfidlock.service;

import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.IBinder;
import android.text.TextUtils;

import com.beltezo.rfidlock.util.AppUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Title: 下载广告Service
 * Description: 下载广告Service
 */
public final class LoadAdService extends Service {

    @Override
    public IBinder onBind(Intent arg0) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String serverAddress = AppUtils.getServerAddress(this);
        if (TextUtils.isEmpty(serverAddress)) {
            stopSelf();
            return super.onStartCommand(intent, flags, startId);
        }
        stopSelf();
        return super.onStartCommand(intent, flags, startId);
    }

    private boolean saveImage(Bitmap bm, File file) throws FileNotFoundException {
        FileOutputStream fileOutputStream = new FileOutputStream(file);
        bm.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream);
        try {
            fileOutputStream.flush();
            fileOutputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    private void deleteImage() {
        String adImagePath = AppUtils.getSharedPreferences(
                this.getApplicationContext(), "ad_image");
        File file = new File(adImagePath);
        if (file.exists()) {
            file.delete();
        }
    }
}
