package com.beltezo.rfidlock.activity;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;

import com.beltezo.rfidlock.BaseView;
import com.beltezo.rfidlock.R;
import com.beltezo.rfidlock.util.ActivityStack;
import com.beltezo.rfidlock.util.AppUtils;
import com.beltezo.rfidlock.util.LocaleUrlUtils;
import com.beltezo.rfidlock.util.LogUtils;

/**
 * Title: Activity 基类
 * Description: Messages as toasts, a progress dialog, the update dialog, and registration in
 * ActivityStack so that ActivityStack.finishAll() closes every screen.
 */
public class BaseActivity extends AppCompatActivity implements BaseView {

    /**
     * Request code of the storage permission asked for by the update dialog; LoginActivity answers
     * it by calling onStoragePermissionGranted().
     */
    private static final int REQUEST_STORAGE_PERMISSION = 4;

    private ProgressDialog loadingDialog;
    /**
     * Download link of the last update dialog, opened once storage permission is granted.
     */
    private String updateUrl;

    /** Every screen takes the stored language (LocaleUrlUtils.getLocale). */
    @Override
    protected void attachBaseContext(Context base) {
        Configuration config = new Configuration(base.getResources().getConfiguration());
        config.setLocale(LocaleUrlUtils.INSTANCE.getLocale(base));
        super.attachBaseContext(base.createConfigurationContext(config));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityStack.addActivity(this);
    }

    @Override
    protected void onDestroy() {
        // Our own dialog only: subclasses may override hideProgress() to touch their views.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        loadingDialog = null;
        ActivityStack.removeActivity(this);
        super.onDestroy();
    }

    @Override
    public void showMessage(int resId) {
        AppUtils.showInfo(this, resId);
    }

    @Override
    public void showMessage(String message) {
        if (!TextUtils.isEmpty(message)) {
            AppUtils.showInfo(this, message);
        }
    }

    @Override
    public void showProgress() {
        showProgress(R.string.loading, true);
    }

    /**
     * Shows one progress dialog per screen; a second call while it is showing only replaces its
     * message and cancelable flag.
     */
    @Override
    public void showProgress(int resId, boolean cancelable) {
        if (isFinishing()) {
            return;
        }
        if (loadingDialog == null) {
            loadingDialog = new ProgressDialog(this);
            loadingDialog.setIndeterminate(true);
            loadingDialog.setCanceledOnTouchOutside(false);
        }
        loadingDialog.setMessage(getString(resId));
        loadingDialog.setCancelable(cancelable);
        if (!loadingDialog.isShowing()) {
            loadingDialog.show();
        }
    }

    @Override
    public void hideProgress() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    /**
     * Offers the new version at url. Confirming asks for storage permission (request code 4), and
     * the link is opened once it is granted.
     */
    public void showUpdateDialog(String url) {
        updateUrl = url;
        if (isFinishing()) {
            return;
        }
        new AlertDialog.Builder(this)
                .setMessage(R.string.new_version_tip)
                .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        requestStoragePermission();
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .show();
    }

    private void requestStoragePermission() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED) {
            onStoragePermissionGranted();
        } else {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    REQUEST_STORAGE_PERMISSION);
        }
    }

    /**
     * Opens the remembered download link, which the browser or download manager then fetches.
     */
    protected void onStoragePermissionGranted() {
        if (TextUtils.isEmpty(updateUrl)) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(updateUrl));
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            LogUtils.e("No activity can open " + updateUrl);
        }
    }
}
