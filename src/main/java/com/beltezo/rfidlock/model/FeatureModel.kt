/*
 * Checks whether a two-level feature is enabled. It reads the JSON feature tree stored under
 * "user_info"/"feature", finds the parent entry by app_id, then looks for the child app_id under
 * it. The first three constants are parent ids and the rest are child ids.
 */
package com.beltezo.rfidlock.model

import android.content.Context
import android.text.TextUtils
import com.alibaba.fastjson.JSON
import com.beltezo.rfidlock.util.AppUtils

object FeatureModel {
    /* 一级 */
    const val OPEN = "open"
    const val SEAL = "seal"
    const val CHECK = "check"

    /* 二级 */
    const val OPEN_LOCATION = "open_location"
    const val OPEN_PHOTO = "open_photo"
    const val OPEN_NOTE = "open_note"
    const val OPEN_PREVIEW = "open_preview"
    const val SEAL_LOCATION = "seal_location"
    const val SEAL_PHOTO = "seal_photo"
    const val SEAL_NOTE = "seal_note"
    const val CHECK_LOCATION = "check_location"
    const val CHECK_PHOTO = "check_photo"
    const val CHECK_NOTE = "check_note"
    const val CHECK_PREVIEW = "check_preview"

    fun checkFeature(context: Context, featureParentName: String, featureName: String): Boolean {
        val featureString = AppUtils.getSharedPreferences(context, "user_info", "feature")
        // The stored JSON is read and parsed again on every call, with nothing cached.
        val featureList = JSON.parseArray(featureString, FeatureEntity::class.java)
        // The result is false only when both names are empty. If just one is empty, the lookup
        // still runs.
        if (TextUtils.isEmpty(featureParentName) && TextUtils.isEmpty(featureName)) {
            return false
        }
        if (featureList == null) {
            return false
        }
        val parent = featureList.find { featureParentName == it.app_id }
        if (parent == null) {
            return false
        }
        // For example, checkFeature(ctx, OPEN, OPEN_PHOTO) is true only if an entry with app_id
        // "open" lists a child whose app_id is "open_photo".
        val child = parent.child_feature.find { featureName == it.app_id }
        return child != null
    }

}
