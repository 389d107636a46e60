package common.utils.helper

import app.core.util.MmkvUtils

/** Stored string values of the app's key-value store; a missing key reads as "". */
object SpUtils {
    fun getString(key: String): String = MmkvUtils.getString(key) ?: ""
}
