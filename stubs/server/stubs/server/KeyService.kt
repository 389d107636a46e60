// Stand-in for the app maker's key service (https://api.<domain>.example/account/acc/as, see
// com.ny.key.KeyInfro): issues one set of API keys per appSource (atype 1 and 2 ak/sk, 3 and 4
// appKey) and answers {"data": <the key list, encrypted with app.utils.DataCipher>}. Other
// stand-ins accept only the keys issued here (keysFor, secretKeyOf).
package stubs.server

import app.utils.DataCipher
import com.google.gson.Gson
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpHandler
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap

object KeyService : HttpHandler {

    data class Key(val atype: String, val ak: String? = null, val sk: String? = null, val appKey: String? = null)

    private val issued = ConcurrentHashMap<String, List<Key>>()

    /** The keys of [appSource], issued on first use. */
    fun keysFor(appSource: String): List<Key> = issued.getOrPut(appSource) {
        listOf(Key("1", ak = secret(), sk = secret()), Key("2", ak = secret(), sk = secret()),
            Key("3", appKey = secret()), Key("4", appKey = secret()))
    }

    /** The sk issued with [ak], for a stand-in that checks a signature made with it. */
    fun secretKeyOf(ak: String?): String? =
        issued.values.flatten().firstOrNull { ak != null && it.ak == ak }?.sk

    private fun secret() = UUID.randomUUID().toString().replace("-", "")

    override fun handle(ex: HttpExchange) {
        try {
            if (ex.requestMethod != "POST") return ex.send(405, ByteArray(0))
            val text = ex.bodyText()
            val appSource = if (text.isBlank()) null
                else JsonParser.parseString(text).asJsonObject.get("appSource")?.takeIf { !it.isJsonNull }?.asString
            if (appSource.isNullOrEmpty()) return ex.send(400, """{"message":"appSource不能为空"}""".toByteArray())
            val data = DataCipher.encrypt(Gson().toJson(keysFor(appSource)))
            ex.send(200, Gson().toJson(mapOf("code" to 200, "data" to data)).toByteArray())
        } catch (e: Exception) {
            ex.send(500, """{"message":"server error"}""".toByteArray())
        }
    }
}
