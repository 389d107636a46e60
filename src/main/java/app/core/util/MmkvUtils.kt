package app.core.util

import com.tencent.mmkv.MMKV

/** Key-value store of the app, over MMKV's default instance. */
object MmkvUtils {

    @JvmStatic
    fun put(key: String, value: Any?) {
        val mmkv = MMKV.defaultMMKV()
        when (value) {
            is Int -> mmkv.encode(key, value)
            is Long -> mmkv.encode(key, value)
            is Boolean -> mmkv.encode(key, value)
            else -> mmkv.encode(key, value?.toString())
        }
    }

    @JvmStatic
    fun getString(key: String): String? = MMKV.defaultMMKV().decodeString(key)

    @JvmStatic
    fun getInt(key: String): Int = MMKV.defaultMMKV().getInt(key, 0)

    @JvmStatic
    fun getBoolean(key: String): Boolean = MMKV.defaultMMKV().decodeBool(key)
}
