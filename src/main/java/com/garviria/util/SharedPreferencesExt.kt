/*
 * Stores lists in SharedPreferences as Gson JSON strings and reads them back, returning an empty
 * list when the key is unset.
 */
package com.garviria.util

import android.content.SharedPreferences
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

inline fun <reified T> SharedPreferences.getStringList(key: String): List<T> {
    val json = getString(key, null) ?: return emptyList()

    val gson = Gson()
    val type = object : TypeToken<List<T>>() {}.type

    return gson.fromJson(json, type)
}

fun <T> SharedPreferences.putStringList(key: String, value: List<T>) {
    val json = Gson().toJson(value)

    edit().putString(key, json).apply()
}
