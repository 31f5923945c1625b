/*
 * Answers whether a named permission appears in the JSON list stored under
 * "user_info"/"permission". The list is parsed on first use and then reused by the same instance.
 */
package com.beltezo.rfidlock.model

import android.content.Context
import android.text.TextUtils
import com.alibaba.fastjson.JSON
import com.beltezo.rfidlock.util.AppUtils

class PermissionModel {
    private var permissionList: List<PermissionEntity>? = null

    private fun loadPermissionList(context: Context) {
        // A null list means nothing is loaded yet. If parsing yields null, the next call tries
        // again.
        if (permissionList == null) {
            this.permissionList = JSON.parseArray(
                AppUtils.getSharedPreferences(
                    context,
                    "user_info",
                    "permission"
                ), PermissionEntity::class.java
            )
        }
    }

    fun checkPermission(context: Context, permissionName: String): Boolean {
        loadPermissionList(context)
        if (TextUtils.isEmpty(permissionName)) {
            return false
        }
        if (permissionList == null) {
            return false
        }
        // Requires an exact match on the name.
        return permissionList!!.any { permissionName == it.name }

    }

}
