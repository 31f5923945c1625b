package com.beltezo.rfidlock;

import android.app.Application;
import android.graphics.Bitmap;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.beltezo.rfidlock.util.AppUtils;

/**
 * Title: 应用入口
 * Description: Holds the shared Volley queue and the photos that travel between the take-photo,
 * note and upload screens.
 */
public class RFIDApplication extends Application {

    /**
     * Timeout of every request, in milliseconds. Requests are not retried, so a slow POST (an
     * upload carries three photos) is sent once; the upload progress dialog runs over the same
     * time.
     */
    private static final int INITIAL_TIMEOUT_MS = 30000;

    private static RFIDApplication instance;
    private RequestQueue requestQueue;

    /**
     * The three photos of the current lock, set when the photo step is left and cleared after the
     * upload.
     */
    private Bitmap photo1;
    private Bitmap photo2;
    private Bitmap photo3;
    /**
     * The picture shown by the full-screen photo screens.
     */
    private Bitmap tempBitmap;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    public static RFIDApplication application() {
        return instance;
    }

    /**
     * The API root: the stored server address (which ends in "/") plus "index.php/Api/". Read
     * again on every call, so a new server choice applies at once.
     */
    public static String getBaseUrl() {
        return AppUtils.getServerAddress(instance) + "index.php/Api/";
    }

    public static synchronized RequestQueue getRequestQueue() {
        if (instance.requestQueue == null) {
            instance.requestQueue = Volley.newRequestQueue(instance);
        }
        return instance.requestQueue;
    }

    public static void addToQueue(Request<?> request) {
        request.setRetryPolicy(new DefaultRetryPolicy(INITIAL_TIMEOUT_MS, 0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        getRequestQueue().add(request);
    }

    public static int getInitialTimeoutMs() {
        return INITIAL_TIMEOUT_MS;
    }

    public Bitmap getPhoto1() {
        return photo1;
    }

    public void setPhoto1(Bitmap photo1) {
        this.photo1 = photo1;
    }

    public Bitmap getPhoto2() {
        return photo2;
    }

    public void setPhoto2(Bitmap photo2) {
        this.photo2 = photo2;
    }

    public Bitmap getPhoto3() {
        return photo3;
    }

    public void setPhoto3(Bitmap photo3) {
        this.photo3 = photo3;
    }

    public Bitmap getTempBitmap() {
        return tempBitmap;
    }

    public void setTempBitmap(Bitmap tempBitmap) {
        this.tempBitmap = tempBitmap;
    }
}
