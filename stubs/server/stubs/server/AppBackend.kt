// Stand-in for the app's backend (index 1 of app.di.getBaseUrl), replaces the remote app API: the
// ApiService endpoints under /ntyyap/agmbrv/, worked out from each request and the state kept
// here, plus the H5 agreement pages and downloadable files it hands out. Answers use the app's
// envelope {"code", "message", "data"}; code 200 is success.
package stubs.server

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpHandler
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import kotlin.random.Random

/**
 * Works out each answer from a few shared maps. touristsRegisterOrGetInfo issues a token tied to a
 * device, sendAuthSms stores a code per phone, and phoneLoginAccount checks both, spends the code
 * and records the login; a later tourist call then reports the phone as bound. Tests seed configs,
 * versions and files and read back SMS codes, tokens and feedback through the functions above
 * handle, which dispatches each request by its path. The maps are concurrent because LocalServers
 * runs handlers on a cached thread pool.
 */
object AppBackend : HttpHandler {

    /** A feedback/add request as stored. */
    data class Feedback(
        val appSource: String?, val deviceId: String?, val contactInformation: String?,
        val content: String?, val appVersion: String?, val feedbackType: Int,
    )

    /**
     * status is stored as given (1 unless setConfig is told otherwise) and returned unchanged in
     * configInfo's data.
     */
    private class Config(val configKey: String, val configValue: String, val status: Int)

    private val gson = Gson()
    /**
     * Keyed by configKey, so a second setConfig for the same key replaces the first.
     */
    private val configs = ConcurrentHashMap<String, Config>()
    /**
     * File name under /files/ -> its bytes.
     */
    private val files = ConcurrentHashMap<String, ByteArray>()
    /** token -> device (reqimei) it was issued to */
    private val tokens = ConcurrentHashMap<String, String>()
    /** phone -> SMS code sent and not yet used */
    private val smsCodes = ConcurrentHashMap<String, String>()
    /** phone -> token it logged in with */
    private val logins = ConcurrentHashMap<String, String>()
    /**
     * Copy-on-write, so handler threads can add while a test takes a snapshot with feedbacks().
     */
    private val feedbacks = CopyOnWriteArrayList<Feedback>()

    /** Protocol types of getConfig.json and their pages. */
    private val protocols = linkedMapOf(1 to "privacy", 2 to "user", 7 to "sdk_list", 8 to "detailed_list")

    // ---- for tests ----

    /** Forgets every stored config, file, token, code, login and feedback. */
    fun reset() {
        /**
         * protocols is not cleared; it is fixed and holds no request state.
         */
        configs.clear(); files.clear(); tokens.clear(); smsCodes.clear(); logins.clear(); feedbacks.clear()
    }

    /** Stores the config configInfo/list.json returns for [key]. */
    fun setConfig(key: String, value: String, status: Int = 1) {
        configs[key] = Config(key, value, status)
    }

    /** Serves [bytes] under /files/[name]; returns its URL. */
    fun putFile(name: String, bytes: ByteArray): String {
        files[name] = bytes
        // start() brings the server up if it is not running yet, so the URL is valid even before
        // any request.
        return LocalServers.start() + "/files/" + name
    }

    /** Publishes version [versionId] as version_message_info, its APK served by this backend; returns the download URL. */
    fun setVersion(versionId: String, body: String, apk: ByteArray, mustUpdate: Boolean = false): String {
        // For version "2.0" the APK is served at /files/app-2.0.apk.
        val url = putFile("app-$versionId.apk", apk)
        // configValue is itself a JSON string, and mustUpdate is sent as the text "true" or
        // "false", not as a boolean.
        setConfig("version_message_info", gson.toJson(mapOf(
            "versionId" to versionId, "versionBody" to body, "downloadUrl" to url, "mustUpdate" to mustUpdate.toString())))
        return url
    }

    /**
     * Returns a copy, so later submissions do not change a list a test already holds.
     */
    fun feedbacks(): List<Feedback> = feedbacks.toList()

    /** The SMS code last sent to [phone] and not yet used. */
    fun smsCode(phone: String): String? = smsCodes[phone]

    /** Whether [token] was issued by touristsRegisterOrGetInfo. */
    fun isIssued(token: String?): Boolean = token != null && tokens.containsKey(token)

    // ---- the server ----

    override fun handle(ex: HttpExchange) {
        // /files/ and /h5/ answer any method; only the API paths require POST. A body that does
        // not parse raises an exception, which the catch below turns into a 500 envelope. Unknown
        // API paths return early with a 404 envelope. touristsRegisterOrGetInfo takes reqimei from
        // the query string, while the other form endpoints read the body.
        try {
            val path = ex.requestURI.path
            when {
                path.startsWith("/files/") -> files[path.removePrefix("/files/")]
                    ?.let { ex.send(200, it, "application/vnd.android.package-archive") }
                    ?: ex.send(404, ByteArray(0))
                // "/h5/privacy.html" becomes the page name "privacy".
                path.startsWith("/h5/") -> page(ex, path.removePrefix("/h5/").removeSuffix(".html"))
                ex.requestMethod != "POST" -> ex.send(405, ByteArray(0))
                else -> ex.send(200, when (path.removePrefix("/ntyyap/agmbrv/")) {
                    "configInfo/list.json" -> configInfo(json(ex.bodyText()))
                    "user/touristsRegisterOrGetInfo.json" -> tourist(json(ex.bodyText()), parseForm(ex.requestURI.rawQuery)["reqimei"])
                    "user/sendAuthSms.json" -> sendSms(parseForm(ex.bodyText()))
                    "user/phoneLoginAccount.json" -> login(parseForm(ex.bodyText()))
                    "feedback/add.json" -> feedback(ex.bodyText())
                    "protocol/config/getConfig.json" -> agreements(ex.origin())
                    else -> return ex.send(404, envelope(404, "接口不存在", null))
                })
            }
        } catch (e: Exception) {
            // The exception's message is passed back in the envelope's message.
            ex.send(500, envelope(500, "服务器错误: ${e.message}", null))
        }
    }

    /**
     * A blank body becomes an empty object, so the caller reports a missing field. A body that is
     * JSON but not an object throws and ends as a 500.
     */
    private fun json(text: String): JsonObject =
        if (text.isBlank()) JsonObject() else JsonParser.parseString(text).asJsonObject

    /**
     * An absent field and a JSON null both give null. A number comes back as its text.
     */
    private fun JsonObject.string(name: String): String? = get(name)?.takeIf { !it.isJsonNull }?.asString

    private fun envelope(code: Int, message: String, data: Any?): ByteArray =
        gson.toJson(mapOf("code" to code, "message" to message, "data" to data)).toByteArray()

    /**
     * Answers 400 when configKey is missing and 404 when nothing was stored for it. appSource and
     * channelName are copied from the request into the answer.
     */
    private fun configInfo(body: JsonObject): ByteArray {
        val key = body.string("configKey") ?: return envelope(400, "configKey不能为空", null)
        val config = configs[key] ?: return envelope(404, "配置不存在: $key", null)
        return envelope(200, "success", mapOf(
            "configKey" to config.configKey, "configValue" to config.configValue, "status" to config.status,
            "appSource" to body.string("appSource"), "channelName" to body.string("channelName")))
    }

    private fun tourist(body: JsonObject, reqimei: String?): ByteArray {
        if (body.string("appSource").isNullOrEmpty()) return envelope(400, "appSource不能为空", null)
        // The query's reqimei wins over one in the body.
        val device = reqimei ?: body.string("reqimei")
        if (device.isNullOrEmpty()) return envelope(400, "缺少设备号", null)
        val old = body.string("token")
        // The old token is kept only if it was issued to this same device. A token from device A
        // sent with device B gets a fresh 32-hex token, and A's entry stays in place.
        val token = if (old != null && tokens[old] == device) old else UUID.randomUUID().toString().replace("-", "")
        tokens[token] = device
        // isBoundPhone is 1 once any phone has logged in with this token.
        return envelope(200, "success", user(token, logins.any { it.value == token }))
    }

    private fun sendSms(form: Map<String, String>): ByteArray {
        val phone = form["phoneNumber"].orEmpty()
        // Eleven digits, a 1 first, then 3 to 9; "12345678901" fails on its second digit.
        if (!phone.matches(Regex("^1[3-9]\\d{9}$"))) return envelope(400, "手机号格式不正确", null)
        if (form["deviceId"].isNullOrEmpty()) return envelope(400, "缺少设备号", null)
        // Four digits, 1000 to 9999. A second send to the same phone replaces the earlier code.
        smsCodes[phone] = Random.nextInt(1000, 10000).toString()
        return envelope(200, "发送成功", null)
    }

    private fun login(form: Map<String, String>): ByteArray {
        val token = form["token"]
        // A missing token is looked up as "". That key never matches, since every issued token is
        // a UUID without dashes, so the request gets 401.
        val device = tokens[token ?: ""]
        // reqimei is optional, but when sent it must be the device the token was issued to.
        if (device == null || (form["reqimei"] != null && form["reqimei"] != device)) return envelope(401, "token过期，请重新获取", null)
        val phone = form["phoneNumber"].orEmpty()
        val code = smsCodes[phone]
        if (code == null || code != form["code"]) return envelope(400, "验证码错误", null)
        // The code is spent only on success, so it works once; a wrong guess leaves it in place.
        smsCodes.remove(phone)
        // token cannot be null here, because a device was found for it. A later login of the same
        // phone replaces this entry.
        logins[phone] = token!!
        return envelope(200, "登录成功", user(token, true))
    }

    /**
     * Apart from the token and isBoundPhone, every field is fixed.
     */
    private fun user(token: String, boundPhone: Boolean) =
        mapOf("token" to token, "isBoundPhone" to if (boundPhone) 1 else 0, "isVip" to 0, "isNewbieGuide" to 0, "useDays" to 1)

    private fun feedback(text: String): ByteArray {
        // Empty text gives null from Gson and a 400 here. Malformed JSON throws and ends as a 500.
        val request = gson.fromJson(text, Feedback::class.java) ?: return envelope(400, "请求为空", null)
        if (request.content.isNullOrBlank()) return envelope(400, "反馈内容不能为空", null)
        if (request.contactInformation.isNullOrBlank()) return envelope(400, "联系方式不能为空", null)
        feedbacks += request
        return envelope(200, "success", "提交成功，感谢您的反馈")
    }

    /**
     * origin follows the request's Host header, so the page URLs point back at this server. The
     * four entries come in the map's order: 1, 2, 7, 8.
     */
    private fun agreements(origin: String): ByteArray =
        envelope(200, "success", protocols.map { (type, page) ->
            mapOf("protocolType" to type, "protocolUrl" to "$origin/h5/$page.html", "appSource" to "rtxj")
        })

    private fun page(ex: HttpExchange, name: String) {
        // Only the four protocol page names are served; "/h5/user.html" works, any other name
        // gives 404.
        if (name !in protocols.values) return ex.send(404, ByteArray(0))
        ex.send(200, "<html><body><h1>$name</h1></body></html>".toByteArray(), "text/html; charset=utf-8")
    }
}
