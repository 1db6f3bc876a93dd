package com.norraro.job.app.util

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

object DateUtil {

    fun dateToString(date: Date, pattern: String): String =
        SimpleDateFormat(pattern, Locale.getDefault()).format(date)

    fun stringToDate(s: String, pattern: String): Date =
        SimpleDateFormat(pattern, Locale.getDefault()).parse(s) ?: Date()

    /** Epoch milliseconds, or 0 when s is null or does not match the pattern. */
    fun stringToLong(s: String?, pattern: String): Long =
        try {
            if (s == null) 0L else stringToDate(s, pattern).time
        } catch (e: Exception) {
            0L
        }

    fun longToString(ms: Long, pattern: String): String = dateToString(Date(ms), pattern)
}
