/*
 * Gathers static helpers used across the app: hex conversion of byte arrays, version lookup, typed
 * reads and writes of two SharedPreferences files, toasts, network image loading, opening a
 * full-screen photo, sound playback, and packing three bitmaps into a JSON array of Base64 data
 * URLs. Most preference helpers use the file "rfid". getSPInt, setSPInt and the user and company
 * readers use "user_info" instead, so an int written with setDefaultSPInt is not seen by getSPInt.
 * Every write uses commit, which saves synchronously before returning.
 */
package com.beltezo.rfidlock.util;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.support.v7.app.AppCompatActivity;
import android.widget.ImageView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.beltezo.rfidlock.R;
import com.beltezo.rfidlock.RFIDApplication;
import com.beltezo.rfidlock.activity.FullPhotoActivity;
import com.beltezo.rfidlock.activity.FullPhotoActivityWithoutRePhoto;
import com.beltezo.rfidlock.model.CompanyEntity;
import com.beltezo.rfidlock.model.UserEntity;
import com.beltezo.rfidlock.network.BitmapMemoryCache;

/**
 * Title: APP 通用的静态方法类
 * Description: APP 通用的静态方法类
 */
public class AppUtils {

    /**
     * Emits two upper-case hex digits per byte, high nibble first. For example, byte -1 becomes
     * int -1; shifting right by 4 and masking with 0x0F gives 15, and the low nibble is also 15,
     * so the result is "FF".
     */
    public static String bytesToHexString(byte[] src) {
        StringBuilder stringBuilder = new StringBuilder("");
        if (src == null || src.length <= 0) {
            return "";
        }
        // The two-char buffer is reused for every byte; append copies its contents, so earlier
        // digits are not overwritten.
        char[] buffer = new char[2];
        for (int i = 0; i < src.length; i++) {
            buffer[0] = Character.toUpperCase(Character.forDigit(
                    (src[i] >>> 4) & 0x0F, 16));
            buffer[1] = Character.toUpperCase(Character.forDigit(
                    src[i] & 0x0F, 16));
            stringBuilder.append(buffer);
        }
        return stringBuilder.toString();
    }

    /**
     * On any exception the method returns null instead of throwing.
     */
    private static PackageInfo getPackageInfo(Context context) {
        PackageInfo pi = null;
        try {
            PackageManager pm = context.getPackageManager();
            pi = pm.getPackageInfo(context.getPackageName(),
                    PackageManager.GET_CONFIGURATIONS);
            return pi;
        } catch (Exception e) {
        }
        return pi;
    }

    public static int getVersionCode(Context ctx) {
        PackageInfo pinfo = getPackageInfo(ctx);
        // The version code and name come from the running app's own package entry.
        return pinfo.versionCode;
    }

    public static String getVersionName(Context ctx) {
        PackageInfo pinfo = getPackageInfo(ctx);
        return pinfo.versionName;
    }

    /**
     * 获取值 从存储器里
     *
     */
    public static String getSharedPreferences(Context context, String key) {
        // Delegates to the three-argument overload with file "rfid"; a missing key yields an empty
        // string.
        return getSharedPreferences(context, "rfid", key);
    }

    /**
     * 获取值 从存储器里
     *
     */
    public static long getSPLong(Context context, String key) {
        // Reads from "rfid"; a missing key yields 0.
        SharedPreferences preferences = context.getSharedPreferences("rfid",
                Context.MODE_PRIVATE);
        return preferences.getLong(key, 0);
    }

    /**
     * 获取值 从存储器里
     *
     */
    public static int getSPInt(Context context, String key) {
        // Unlike most getters, this reads "user_info", pairing with setSPInt; a missing key yields
        // 0.
        SharedPreferences preferences = context.getSharedPreferences("user_info",
                Context.MODE_PRIVATE);
        return preferences.getInt(key, 0);
    }

    /**
     * 获取值 从存储器里
     *
     */
    public static boolean getSPBoolean(Context context, String key) {
        // A missing key yields false.
        SharedPreferences preferences = context.getSharedPreferences("rfid",
                Context.MODE_PRIVATE);
        return preferences.getBoolean(key, false);
    }

    /**
     * 获取值 从存储器里
     *
     */
    public static int getSPInt(Context context, String key, int defaultValue) {
        // Same file as the two-argument getSPInt, but the caller chooses the value returned for a
        // missing key.
        SharedPreferences preferences = context.getSharedPreferences("user_info",
                Context.MODE_PRIVATE);
        return preferences.getInt(key, defaultValue);
    }

    /**
     * 获取值 从存储器里
     *
     */
    public static int getDefaultSPInt(Context context, String key, int defaultValue) {
        // Reads "rfid", pairing with setDefaultSPInt; LoadAdService stores "ad_time" this way.
        SharedPreferences preferences = context.getSharedPreferences("rfid",
                Context.MODE_PRIVATE);
        return preferences.getInt(key, defaultValue);
    }

    /**
     * 设置值 把他放在存储器里
     *
     */
    public static void setSharedPreferences(Context context, String key,
                                            String value) {
        // The value is read back through the two-argument getSharedPreferences, which uses the
        // same file.
        SharedPreferences preferences = context.getSharedPreferences("rfid",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = preferences.edit();
        edit.putString(key, value);
        edit.commit();
    }

    /**
     * 设置值 把他放在存储器里
     *
     */
    public static void setDefaultSPInt(Context context, String key, int value) {
        SharedPreferences preferences = context.getSharedPreferences("rfid",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = preferences.edit();
        edit.putInt(key, value);
        edit.commit();
    }

    /**
     * 设置网络图片
     *
     */
    public static void setNetworkImageView(Context context,
                                           NetworkImageView networkImageView, int defaultImage,
                                           int errorImage, String src) {
        // The placeholder and error resources are set before setImageUrl so they are already in
        // place when loading starts.
        networkImageView.setDefaultImageResId(defaultImage);
        networkImageView.setErrorImageResId(errorImage);
        BitmapMemoryCache cache = BitmapMemoryCache.instance();
        // A new ImageLoader is built on each call, but it uses the application's request queue and
        // the cache returned by BitmapMemoryCache.instance().
        ImageLoader mImageLoader = new ImageLoader(
                RFIDApplication.getRequestQueue(), cache);
        networkImageView.setImageUrl(src, mImageLoader);
    }

    /**
     * 获取值 从存储器里
     *
     */
    public static String getSharedPreferences(Context context,
                                              String spname, String key) {
        // Any preference file name can be given; a missing key yields an empty string.
        SharedPreferences preferences = context.getSharedPreferences(spname,
                Context.MODE_PRIVATE);
        return preferences.getString(key, "");
    }

    /**
     * 获取上次的蓝牙地址
     *
     */
    public static String getLastBluetoothAddress(Context context) {
        // Reads key "lastBluetoothAddress" from "rfid".
        SharedPreferences preferences = context.getSharedPreferences("rfid",
                Context.MODE_PRIVATE);
        String address = preferences.getString("lastBluetoothAddress", "");
        return address;
    }

    /**
     * 获取服务器地址
     *
     */
    public static String getServerAddress(Context context) {
        // LoadAdService treats an empty result from this key as no server being configured.
        SharedPreferences preferences = context.getSharedPreferences("rfid",
                Context.MODE_PRIVATE);
        String address = preferences.getString("address", "");
        return address;
    }

    /**
     * 设置值 把他放在存储器里
     *
     */
    public static void setSPLong(Context context, String key, long value) {
        SharedPreferences preferences = context.getSharedPreferences("rfid",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = preferences.edit();
        edit.putLong(key, value);
        edit.commit();
    }

    /**
     * 设置值 把他放在存储器里
     *
     */
    public static void setSPBoolean(Context context, String key, boolean value) {
        SharedPreferences preferences = context.getSharedPreferences("rfid",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = preferences.edit();
        edit.putBoolean(key, value);
        edit.commit();
    }

    /**
     * 设置值 把他放在存储器里
     *
     */
    public static void setSPInt(Context context, String key, int value) {
        // Writes to "user_info", so the value is read back by getSPInt, not by getDefaultSPInt.
        SharedPreferences preferences = context.getSharedPreferences("user_info",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = preferences.edit();
        edit.putInt(key, value);
        edit.commit();
    }

    /**
     * show x long infomation
     *
     */
    public static void showLongInfo(Context context, int resourceID) {
        // The resource overloads take a string resource ID; the long variants use LENGTH_LONG and
        // the plain ones LENGTH_SHORT.
        Toast.makeText(context, resourceID, Toast.LENGTH_LONG).show();
    }

    /**
     * show x long infomation
     *
     */
    public static void showLongInfo(Context context, String info) {
        Toast.makeText(context, info, Toast.LENGTH_LONG).show();
    }

    /**
     * show x infomation
     *
     */
    public static void showInfo(Context context, int resourceID) {
        Toast.makeText(context, resourceID, Toast.LENGTH_SHORT).show();
    }

    /**
     * show x infomation
     *
     */
    public static void showInfo(Context context, String info) {
        Toast.makeText(context, info, Toast.LENGTH_SHORT).show();
    }

    /**
     * 用来保存MapActivity运行时的地图类型
     */
    public static void setMapSetting(Context context, String setting) {
        // Stored under "map_setting" in "rfid"; getMapSetting returns an empty string until this
        // has been called.
        SharedPreferences preferences = context.getSharedPreferences("rfid",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = preferences.edit();
        edit.putString("map_setting", setting);
        edit.commit();
    }

    /**
     * 获取保存的MapActivity运行时的地图类型
     */
    public static String getMapSetting(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("rfid",
                Context.MODE_PRIVATE);
        return preferences.getString("map_setting", "");
    }

    /**
     * 获取保存的用户信息
     */
    public static UserEntity getUserModel(Context context) {
        // Absent int fields become 0 and absent strings become empty; the company id is read from
        // key "verify_cid".
        SharedPreferences preferences = context.getSharedPreferences("user_info",
                Context.MODE_PRIVATE);
        UserEntity userEntity = new UserEntity();
        userEntity.setUserid(preferences.getInt("userid", 0));
        userEntity.setUsername(preferences.getString("username", ""));
        userEntity.setUserxm(preferences.getString("userxm", ""));
        userEntity.setTel(preferences.getString("tel", ""));
        userEntity.setCid(preferences.getInt("verify_cid", 0));
        userEntity.setKey(preferences.getString("key", ""));
        return userEntity;
    }

    /**
     * 获取保存的用户公司信息
     */
    public static CompanyEntity getCompanyModel(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("user_info",
                Context.MODE_PRIVATE);
        String company_info = preferences.getString("company_info", "");
        // The company is kept as a JSON string and parsed with fastjson on every call.
        CompanyEntity companyEntity = JSON.parseObject(company_info, CompanyEntity.class);
        return companyEntity;
    }

    /**
     * Each two-character pair is parsed as base 16, and a trailing odd character is dropped. For
     * example, "FF1" has length 3, so it yields one byte; 255 is cast to -1. A pair that is not
     * hex makes parseInt throw NumberFormatException.
     */
    public static byte[] hexStringToBytes(String hexString) {
        byte[] result = new byte[(hexString.length() / 2)];
        for (int i = 0; i < result.length; i++) {
            String hexKey = hexString.substring(i * 2, (i * 2) + 2);
            result[i] = (byte) (Integer.parseInt(hexKey, 16));
        }
        return result;
    }

    /**
     * 跳转到显示大图界面
     */
    public static void jumpToFullImage(Context context, RFIDApplication application, ImageView imageView, int requestId) {
        Intent intent = new Intent(context, FullPhotoActivity.class);
        // The drawable must be a BitmapDrawable and the context an AppCompatActivity, or the casts
        // throw ClassCastException.
        Bitmap bitmap = ((BitmapDrawable) imageView.getDrawable()).getBitmap();
        // The bitmap goes through the application object rather than the intent, so the
        // full-screen activity must read it from there.
        application.setTempBitmap(bitmap);
        AppCompatActivity activity = (AppCompatActivity) context;
        // The result comes back to the calling activity under requestId.
        activity.startActivityForResult(intent, requestId);
    }

    /**
     * 跳转到显示大图界面, 没有重新拍照功能
     */
    public static void jumpToFullImageWithoutRePhoto(Context context, RFIDApplication application, NetworkImageView
            networkImageView) {
        // Same hand-over of the bitmap through the application object, but it is started with
        // startActivity, so no result comes back.
        Intent intent = new Intent(context, FullPhotoActivityWithoutRePhoto.class);
        Bitmap bitmap = ((BitmapDrawable) networkImageView.getDrawable()).getBitmap();
        application.setTempBitmap(bitmap);
        context.startActivity(intent);
    }

    /**
     * 播放声音
     */
    public static void playSound(Context ctx) {
        // Builds an android.resource URI for the raw resource server_alter and plays it once on
        // the system stream.
        Uri uri = Uri.parse("android.resource://" + ctx.getPackageName() + "/" + R.raw.server_alter);
        Ringtone ringtone = RingtoneManager.getRingtone(ctx, uri);
        ringtone.setStreamType(AudioManager.STREAM_SYSTEM);
        ringtone.play();
    }

    /**
     * 把三张图片转换成Base64 JSON字符串
     */
    public static String trans2Base64(Bitmap bitmap1, Bitmap bitmap2, Bitmap bitmap3) {
        // Each bitmap becomes a data URL with the line breaks that Base64.DEFAULT inserts removed.
        // A null bitmap encodes as null and so yields the text "data:image/jpg;base64,null".
        String imgBase64StringBefore = ImageBase64Utils.bitmapToBase64(bitmap1);
        String imgBase64StringAfter = ("data:image/jpg;base64," + imgBase64StringBefore).replaceAll("\n", "");

        imgBase64StringBefore = ImageBase64Utils.bitmapToBase64(bitmap2);
        String imgBase64String1 = ("data:image/jpg;base64," + imgBase64StringBefore).replaceAll("\n", "");

        imgBase64StringBefore = ImageBase64Utils.bitmapToBase64(bitmap3);
        String imgBase64String2 = ("data:image/jpg;base64," + imgBase64StringBefore).replaceAll("\n", "");

        // The three variables are reused here to hold the first, second and third JSON objects;
        // only the third lacks a trailing comma. The result is
        // [{"pic_base64":"data:..."},{...},{...}] in argument order.
        imgBase64StringBefore = "{\"pic_base64\":\"" + imgBase64StringAfter + "\"},";
        imgBase64StringAfter = "{\"pic_base64\":\"" + imgBase64String1 + "\"},";
        imgBase64String1 = "{\"pic_base64\":\"" + imgBase64String2 + "\"}";

        imgBase64StringBefore = "[" + imgBase64StringBefore + imgBase64StringAfter + imgBase64String1 + "]";
        return imgBase64StringBefore;
    }
}
