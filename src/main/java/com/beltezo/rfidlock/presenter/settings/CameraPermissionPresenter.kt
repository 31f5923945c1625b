/*
 * Gates navigation to a target activity behind the camera permission and answers two app-level
 * permission checks. checkPermission records the target class, then either jumps there at once or
 * asks the view to request the permission. The grant result later arrives in
 * requestPermissionResult, which reads that recorded class to finish the jump, so both calls must
 * reach the same instance in that order.
 */
package com.beltezo.rfidlock.presenter.settings

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.support.v4.app.ActivityCompat
import android.support.v4.content.ContextCompat
import android.support.v7.app.AppCompatActivity
import com.beltezo.rfidlock.R
import com.beltezo.rfidlock.view.setting.PermissionContract
import com.beltezo.rfidlock.model.PermissionModel

class CameraPermissionPresenter(private val context: Context, private val view: PermissionContract.PermissionView) : PermissionContract.PermissionCheck {

    private val permissionModel: PermissionModel = PermissionModel()
    /**
     * Written by checkPermission and read only after a grant; while still null, a granted result
     * navigates nowhere.
     */
    private var pendingTargetClass: Class<*>? = null


    override fun checkAppPermission(permission: String): Boolean = permissionModel.checkPermission(context, permission)


    override fun checkPermission(cls: Class<*>) {
        pendingTargetClass = cls
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            // Requires context to be an AppCompatActivity, since the cast throws otherwise. The
            // rationale message is shown in addition to the request, not instead of it.
            if (ActivityCompat.shouldShowRequestPermissionRationale(context as AppCompatActivity, Manifest.permission.CAMERA)) {
                view.showMessage(R.string.camera_permission_reason)
            }
            view.requestPermission()
        } else {
            view.jumpToActivity(cls)
        }
    }

    /**
     * True only when the stored "can_write_rfid" flag is set (a missing flag counts as false) and
     * the permission model also grants "canWriteRFID".
     */
    override fun isCanWriteRFID(): Boolean = (context.getSharedPreferences("user_info", Context.MODE_PRIVATE).getBoolean("can_write_rfid", false) && checkAppPermission("canWriteRFID"))

    override fun requestPermissionResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        when (requestCode) {
            1 -> {
                // Only request code 1 is handled; an empty result array produces neither a message
                // nor navigation.
                if (grantResults.isNotEmpty()) {
                    if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                        view.showMessage(R.string.camera_permission_denied)
                    } else pendingTargetClass?.let { view.jumpToActivity(it) }
                }
            }
        }
    }}
