/*
 * Fetches the ad configuration from the remote API when the service is started, caches the ad
 * picture and its details locally, and then stops itself. With no stored server address it stops
 * at once and changes nothing. A configuration that is present and has a non-empty token leads to
 * an image download. The download writes the picture to ad.jpg and, only if that save succeeds,
 * stores its path, link, display time and token in the "rfid" preferences. A missing or token-less
 * configuration, or a failed request, deletes the saved picture and clears the stored token
 * instead.
 */
package com.beltezo.rfidlock.service;

import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.IBinder;
import android.text.TextUtils;

import com.beltezo.rfidlock.model.AdModel;
import com.beltezo.rfidlock.network.RemoteApi;
import com.beltezo.rfidlock.network.ResponseCallback;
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

    /**
     * Returning null means clients can only start this service, never bind to it.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String serverAddress = AppUtils.getServerAddress(this);
        // Without a configured server address there is nothing to query, so the previously saved
        // ad stays as it is.
        if (TextUtils.isEmpty(serverAddress)) {
            stopSelf();
            return super.onStartCommand(intent, flags, startId);
        }
        RemoteApi.INSTANCE.adConfig(this, new ResponseCallback<AdModel>() {
            @Override
            public void onSuccess(AdModel ad) {
                // A null configuration or an empty token goes through the failure path, so the old
                // picture and token are cleared.
                if (ad == null || TextUtils.isEmpty(ad.getToken())) {
                    onFailure(null, 0);
                } else {
                    downloadAd(ad);
                }
            }

            @Override
            public void onFailure(String message, int code) {
                // No ad: the old one is removed and the splash shows its default view.
                deleteImage();
                AppUtils.setSharedPreferences(getApplicationContext(), "ad_token", "");
                stopSelf();
            }
        });
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Saves the ad's picture and stores what SplashPresenter reads at the next start.
     */
    private void downloadAd(final AdModel ad) {
        RemoteApi.INSTANCE.downloadImage(ad.getImage(), new ResponseCallback<Bitmap>() {
            @Override
            public void onSuccess(Bitmap bitmap) {
                // The file name is fixed, so each successful download replaces the previous ad
                // picture.
                File file = new File(getFilesDir(), "ad.jpg");
                try {
                    // The token is written last, after the path, link and time, and none of them
                    // is written when the save reports false or throws.
                    if (saveImage(bitmap, file)) {
                        AppUtils.setSharedPreferences(getApplicationContext(), "ad_image", file.getAbsolutePath());
                        AppUtils.setSharedPreferences(getApplicationContext(), "ad_url", ad.getUrl());
                        AppUtils.setDefaultSPInt(getApplicationContext(), "ad_time", ad.getTime());
                        AppUtils.setSharedPreferences(getApplicationContext(), "ad_token", ad.getToken());
                    }
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
                stopSelf();
            }

            @Override
            public void onFailure(String message, int code) {
                // A failed image download keeps the previously saved picture and its preference
                // values.
                stopSelf();
            }
        });
    }

    /**
     * Returns false only when flush or close throws; a file that cannot be opened propagates
     * FileNotFoundException to the caller.
     */
    private boolean saveImage(Bitmap bitmap, File file) throws FileNotFoundException {
        FileOutputStream fileOutputStream = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream);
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
        // Only the picture file is deleted here; the caller clears the token, and the "ad_image"
        // entry is left unchanged.
        String adImagePath = AppUtils.getSharedPreferences(
                this.getApplicationContext(), "ad_image");
        File file = new File(adImagePath);
        if (file.exists()) {
            file.delete();
        }
    }
}
