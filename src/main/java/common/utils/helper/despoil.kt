package common.utils.helper

import android.util.Base64

/** Base64 text of the pictures sent to and read from the image services. */
object despoil {
    fun encode(bytes: ByteArray?): String? = bytes?.let { Base64.encodeToString(it, Base64.NO_WRAP) }

    fun decode(text: String?): ByteArray = Base64.decode(text!!, Base64.DEFAULT)
}
