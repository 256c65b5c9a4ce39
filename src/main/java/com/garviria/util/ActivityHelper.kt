package com.garviria.util

import android.app.Activity
import android.os.Bundle
import com.garviria.util.android.AppHolder
import org.json.JSONObject
import java.util.Locale

/**
 * Small lookups about the running activity, the device language and the editor's gate.
 */
object ActivityHelper {

    /** The activity's class name, as analytics reports screens. */
    @JvmStatic
    fun getActivityName(activity: Activity): String = activity.javaClass.simpleName

    /** The whole default locale, e.g. "zh_TW". */
    @JvmStatic
    fun getLanguage(): String = Locale.getDefault().toString()

    /** The default locale's language code, e.g. "zh". */
    @JvmStatic
    fun getLanguageCode(): String = Locale.getDefault().language

    /**
     * The editor cannot open while the device is offline.
     */
    @JvmStatic
    fun shouldBlockEditor(): Boolean = !AppHolder.displayInfo.isNetworkConnected()

    /**
     * A byte count for people: "512 B", "1.5 KB", "2.0 MB".
     */
    @JvmStatic
    fun byteCountToDisplaySize(bytes: Long): String {
        if (bytes < 1024) return "$bytes B"
        val units = arrayOf("KB", "MB", "GB", "TB")
        var value = bytes.toDouble() / 1024
        var unit = 0
        while (value >= 1024 && unit < units.size - 1) {
            value /= 1024
            unit++
        }
        return String.format(Locale.ENGLISH, "%.1f %s", value, units[unit])
    }

    @JvmStatic
    fun byteCountToDisplaySize(bytes: Int): String = byteCountToDisplaySize(bytes.toLong())

    /** The bundle's entries as a JSON object; values are written as strings. */
    @JvmStatic
    fun toJson(bundle: Bundle?): JSONObject {
        val json = JSONObject()
        bundle ?: return json
        for (key in bundle.keySet()) {
            @Suppress("DEPRECATION")
            json.put(key, bundle.get(key)?.toString())
        }
        return json
    }
}
