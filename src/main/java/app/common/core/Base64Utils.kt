package app.common.core

import android.util.Base64

/** Base64 text of the pictures and videos the effects API sends and answers. */
object Base64Utils {
    /** One line of Base64 (no line breaks); empty for no bytes. */
    fun encode(bytes: ByteArray?): String =
        if (bytes == null) "" else Base64.encodeToString(bytes, Base64.NO_WRAP)

    /** The bytes of [text], or null when it is missing or not Base64. */
    fun decode(text: String?): ByteArray? =
        try {
            if (text.isNullOrEmpty()) null else Base64.decode(text, Base64.DEFAULT)
        } catch (e: IllegalArgumentException) {
            null
        }
}
