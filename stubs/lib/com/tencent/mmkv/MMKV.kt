// Stand-in for com.tencent:mmkv: the served MMKV ships only Android NDK builds of its native
// library, which load on no machine here. This keeps the members the app calls, stored in one
// SharedPreferences file.
package com.tencent.mmkv

import android.content.Context
import android.content.SharedPreferences

class MMKV private constructor(private val prefs: SharedPreferences) {

    fun encode(key: String, value: String?): Boolean = prefs.edit().putString(key, value).commit()

    fun encode(key: String, value: Int): Boolean = prefs.edit().putInt(key, value).commit()

    fun encode(key: String, value: Long): Boolean = prefs.edit().putLong(key, value).commit()

    fun encode(key: String, value: Boolean): Boolean = prefs.edit().putBoolean(key, value).commit()

    fun decodeString(key: String): String? = prefs.getString(key, null)

    fun decodeBool(key: String): Boolean = prefs.getBoolean(key, false)

    fun getInt(key: String, defValue: Int): Int = prefs.getInt(key, defValue)

    companion object {
        private var context: Context? = null

        @JvmStatic
        fun initialize(context: Context): String {
            this.context = context.applicationContext
            return context.filesDir.absolutePath + "/mmkv"
        }

        @JvmStatic
        fun defaultMMKV(): MMKV = MMKV(
            checkNotNull(context) { "MMKV.initialize() was not called" }
                .getSharedPreferences("mmkv.default", Context.MODE_PRIVATE)
        )
    }
}
