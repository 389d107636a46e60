/*
 * Fetches keys for an app source. A background thread posts the source as JSON to the test or
 * production account endpoint. It decrypts the reply's data field with DataCipher and hands each
 * decrypted entry to AccountCallBack according to its atype. Results come only through the
 * callback, and failures reach error().
 */
package com.ny.key

import android.util.Log
import app.di.localHost
import app.utils.DataCipher
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import org.json.JSONArray
import org.json.JSONObject
import java.net.HttpURLConnection

object KeyInfro {

    //获取key
    @JvmStatic
    fun getAcccount(
        appSource: String,
        isTest: Boolean,
        domain: String? = "keyhost",
        callback: AccountCallBack? = null
    ) {
        // execute() blocks, so the call runs on a new thread. Every callback, including error(),
        // fires on that thread, and UI callers must switch threads themselves.
        Thread {
            try {
                val url = if (isTest) {
                    "https://t-api.${domain}.example/account/acc/as"
                } else {
                    "https://api.${domain}.example/account/acc/as"
                }
                val paramObject = JSONObject()
                paramObject.put("appSource", appSource)

                val client = OkHttpClient()
                val request = Request.Builder()
                    .addHeader("Content-Type", "application/json")
                    .url(localHost(url))
                    .post(
                        RequestBody.create(
                            "application/json; charset=utf-8".toMediaTypeOrNull(),
                            paramObject.toString()
                        )
                    )
                    .build()

                val response = client.newCall(request).execute()
                // A non-200 response gets error(), like any other failure.
                if (response.code != HttpURLConnection.HTTP_OK) {
                    // The body is never read on this path, so closing the response here releases
                    // its connection.
                    response.close()
                    callback?.error()
                } else {
                    // string() reads the whole body. The data field inside it must decrypt to a
                    // JSON array of key entries.
                    val dataStr = response.body!!.string()
                    val jsonObject = JSONObject(dataStr)
                    val dstText = DataCipher.decrypt(jsonObject.getString("data"))

                    val dstArray = JSONArray(dstText)
                    for (index in 0 until dstArray.length()) {
                        val dstObject = dstArray.getJSONObject(index)
                        // atype "1" and "2" deliver an ak/sk pair, while "3" and "4" deliver a
                        // single appKey. Any other atype is skipped. A missing field throws, which
                        // reaches error() after earlier entries were already delivered.
                        when (dstObject.getString("atype")) {
                            "1" -> callback?.zijieInfro(
                                dstObject.getString("ak"),
                                dstObject.getString("sk")
                            )
                            "2" -> callback?.baiduInfro(
                                dstObject.getString("ak"),
                                dstObject.getString("sk")
                            )
                            "3" -> callback?.callshowInfro(dstObject.getString("appKey"))
                            "4" -> callback?.jishuInfro(dstObject.getString("appKey"))
                        }
                    }
                }
            } catch (e: Exception) {
                Log.e("dst:", "request error " + e.message)
                callback?.error()
            }
        }.start()
    }
}
