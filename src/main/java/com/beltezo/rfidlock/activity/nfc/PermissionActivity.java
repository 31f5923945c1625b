/*
 * Screen that asks for coarse and fine location access when it is created. onCreate passes the
 * permissions array to requestMissing, which keeps only the entries that need a prompt and
 * requests them under code 0. When the system answers, onRequestPermissionsResult checks for code
 * 0. If any result is not granted, it shows a dialog that can only be left by closing the activity
 * or by opening this app's settings page.
 */
package com.beltezo.rfidlock.activity.nfc;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import com.beltezo.rfidlock.R;
import com.beltezo.rfidlock.activity.BaseActivity;

import java.util.ArrayList;
import java.util.List;

public class PermissionActivity extends BaseActivity implements ActivityCompat.OnRequestPermissionsResultCallback {
    /**
     * The array is protected and is read in onCreate, so a subclass that reassigns it before then
     * changes what gets requested.
     */
    protected String[] permissions = {Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION };

    /**
     * When this is false, onCreate requests nothing and no dialog can appear.
     */
    private boolean autoRequest = true;

     private void requestMissing(String... permissions) {
         List<String> missingList = findUngranted(permissions);
         // If every permission is granted and needs no rationale, the list is empty and no system
         // prompt is shown.
         if (missingList != null && missingList.size() > 0) {
             ActivityCompat.requestPermissions(this,
                     missingList.toArray(new String[missingList.size()]),
                     0);
         }
     }

     /**
      * An empty results array passes the loop and counts as all granted, so no dialog is shown in
      * that case.
      */
     private boolean allGranted(int[] grantResults) {
         for (int result : grantResults) {
             if (result != PackageManager.PERMISSION_GRANTED) {
                 return false;
             }
         }
         return true;
     }

     // Collects permissions that are not granted or for which a rationale should be shown.
     private List<String> findUngranted(String[] permissions) {
         List<String> ungrantedList = new ArrayList<>();
         for (String permission : permissions) {
             int permissionState = ContextCompat.checkSelfPermission(this, permission);
             if (permissionState != PackageManager.PERMISSION_GRANTED
                     || ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
                 // A permission is added both when it is not granted and when the system asks for
                 // a rationale, so either condition causes it to be requested again.
                 ungrantedList.add(permission);
             }
         }
         return ungrantedList;
     }

     private void showRationaleDialog() {
         AlertDialog.Builder builder = new AlertDialog.Builder(this);
         builder.setTitle(R.string.notifyTitle);
         builder.setMessage(R.string.notifyMsg);
         builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
             @Override
             public void onClick(DialogInterface dialog, int which) {
                 finish();
             }
         });
         builder.setPositiveButton(R.string.setting, new DialogInterface.OnClickListener() {
             @Override
             public void onClick(DialogInterface dialog, int which) {
                 openAppSettings();

             }
         });
         // Because the dialog is not cancelable, back or an outside tap cannot dismiss it. The
         // user must pick cancel, which finishes the activity, or settings.
         builder.setCancelable(false);
         builder.show();
     }

     private void openAppSettings() {
         Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
         // The package: URI with this app's own package name selects its details page in system
         // settings.
         intent.setData(Uri.parse("package:" + getPackageName()));
         startActivity(intent);
     }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (autoRequest) {
            requestMissing(permissions);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        // Code 0 matches the code used in requestMissing; results for any other code are ignored.
        if (requestCode == 0) {
            if (!allGranted(grantResults)) {
                showRationaleDialog();
            }
        }
    }
}
