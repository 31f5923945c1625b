/*
 * Wraps fastjson parsing in static helpers that return typed results.
 */
package com.beltezo.rfidlock.util

import com.alibaba.fastjson.JSON

class JsonUtils {

    companion object {

        /**
         * Copies fastjson's list into a new ArrayList, so callers always get that concrete type.
         */
        fun <T> parseArray(json: String, clazz: Class<T>): ArrayList<T> {
            val list = JSON.parseArray(json, clazz)
            val arrayList = ArrayList<T>()
            arrayList.addAll(list)
            return arrayList
        }

        fun <T> parseObject(json: String, clazz: Class<T>) : T {
            return JSON.parseObject(json, clazz)
        }
    }

}
