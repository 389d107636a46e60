/*
 * Turns text into Base64 ciphertext without line breaks and back again; each call builds a fresh
 * Cipher from the same key and IV.
 */
package app.utils

import android.util.Base64
import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

/**
 * Payload cipher of the key service: AES/CBC/PKCS5Padding with a fixed key and IV, Base64 text.
 */
object DataCipher {
    private const val KEY = "k7Qm2Xv9Lp4Rt8Wz"
    private const val IV = "n3Hs6Jd1Fa5Gc0Ye"

    @JvmStatic
    fun encrypt(plain: String): String =
        Base64.encodeToString(cipher(Cipher.ENCRYPT_MODE).doFinal(plain.toByteArray()), Base64.NO_WRAP)

    /**
     * Text that encrypt did not make fails here: bad Base64 or padding that does not check out
     * throws.
     */
    @JvmStatic
    fun decrypt(data: String): String =
        String(cipher(Cipher.DECRYPT_MODE).doFinal(Base64.decode(data, Base64.NO_WRAP)))

    private fun cipher(mode: Int): Cipher = Cipher.getInstance("AES/CBC/PKCS5Padding").apply {
        init(mode, SecretKeySpec(KEY.toByteArray(), "AES"), IvParameterSpec(IV.toByteArray()))
    }
}
