package com.norraro.job.app.util

import android.content.Context
import android.provider.Settings
import com.norraro.job.app.constants.Key
import java.util.UUID

object TelephoneUtil {

    /** ANDROID_ID when the device has one, else a UUID made once and kept in preferences. */
    fun getLocalDeviceId(context: Context, default: String): String {
        val androidId = Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)
        if (!androidId.isNullOrEmpty()) return androidId
        val prefs = context.getSharedPreferences("device", Context.MODE_PRIVATE)
        val stored = prefs.getString(Key.DEVICE_ID, default)
        if (!stored.isNullOrEmpty()) return stored
        val id = UUID.randomUUID().toString()
        prefs.edit().putString(Key.DEVICE_ID, id).apply()
        return id
    }
}
