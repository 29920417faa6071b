package com.amplitude.android.engagement.util

import android.content.Context

/** The engagement's persistent key-value store (JS localStorage), backed by SharedPreferences. */
internal class LocalStorage(context: Context) {
    private val prefs = context.getSharedPreferences("amplitude_engagement_local_storage", Context.MODE_PRIVATE)

    fun getItem(key: String): String? = prefs.all[key]?.toString()

    fun setItem(key: String, value: String) = prefs.edit().putString(key, value).apply()

    fun removeItem(key: String) = prefs.edit().remove(key).apply()

    /** Keys are sorted, so an index names the same key for the same contents. */
    fun key(index: Int): String? = prefs.all.keys.sorted().getOrNull(index)

    fun clear() = prefs.edit().clear().apply()

    fun getBoolean(key: String): Boolean? = getItem(key)?.toBooleanStrictOrNull()

    fun setBoolean(key: String, value: Boolean) = setItem(key, value.toString())
}
