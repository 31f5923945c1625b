/*
 * Converts timestamps in the fixed pattern yyyy-MM-dd HH:mm:ss between the device's default time
 * zone and UTC. Each conversion parses with one formatter and formats with a second one set to the
 * other zone.
 */
package com.beltezo.rfidlock.util

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone

class DateTimeConverter {
    companion object {

        /**
         * Local to UTC.
         * @return datetime in string format.
         */
        fun local2Utc(localTime: String): String {
            // Fresh formatters are built on every call, so no SimpleDateFormat instance is shared
            // between callers.
            val local = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US)
            local.timeZone = TimeZone.getDefault()
            val utc = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US)
            utc.timeZone = TimeZone.getTimeZone("UTC")
            // parse throws ParseException when localTime does not match the pattern. In a zone at
            // UTC+8, 08:00:00 local comes out as 00:00:00 UTC on the same day.
            return utc.format(local.parse(localTime).time)
        }

        /**
         * UTC to local.
         * @return local datetime in string format.
         */
        @Throws(ParseException::class)
        fun utc2Local(utcTime: String): String {
            val utc = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US)
            utc.timeZone = TimeZone.getTimeZone("UTC")
            val local = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US)
            local.timeZone = TimeZone.getDefault()
            // The parsed instant is rendered in the default zone, reversing local2Utc, so 00:00:00
            // UTC becomes 08:00:00 in a UTC+8 zone.
            return local.format(utc.parse(utcTime))
        }

    }
}
