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
    private Bitmap b1;
    private Bitmap b2;
    private Bitmap b3;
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

    public Bitmap getB1() {
        return b1;
    }

    public void setB1(Bitmap b1) {
        this.b1 = b1;
    }

    public Bitmap getB2() {
        return b2;
    }

    public void setB2(Bitmap b2) {
        this.b2 = b2;
    }

    public Bitmap getB3() {
        return b3;
    }

    public void setB3(Bitmap b3) {
        this.b3 = b3;
    }

    public Bitmap getTempBitmap() {
        return tempBitmap;
    }

    public void setTempBitmap(Bitmap tempBitmap) {
        this.tempBitmap = tempBitmap;
    }
}
