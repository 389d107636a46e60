// Local stand-in servers, replace the app's remote hosts: one com.sun.net.httpserver.HttpServer on
// 127.0.0.1 (a free port) serves every stand-in, each on its own paths. start() sets the system
// property "fudge.host" that app.di.localHost reads, so every remote URL of the app comes here.
package stubs.server

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpHandler
import com.sun.net.httpserver.HttpServer
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.util.concurrent.Executors

object LocalServers {

    /** Path prefix -> stand-in. A stand-in server registers here with one line. */
    private fun contexts(): List<Pair<String, HttpHandler>> = listOf(
        "/ntyyap/agmbrv/" to AppBackend,
        "/h5/" to AppBackend,
        "/files/" to AppBackend,
        "/account/acc/as" to KeyService,
        "/rest/2.0/image-process/v1/" to BaiduImageServer,
        "/" to EffectsServer,
    )

    private var address: String? = null

    /** Starts the server once (per class loader, i.e. per Robolectric sandbox) and returns its address. */
    @JvmStatic
    @Synchronized
    fun start(): String {
        val running = address ?: HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0).run {
            contexts().forEach { (path, handler) -> createContext(path, handler) }
            executor = Executors.newCachedThreadPool { r -> Thread(r, "local-servers").apply { isDaemon = true } }
            start()
            "http://127.0.0.1:${address.port}"
        }
        address = running
        System.setProperty("fudge.host", running)
        return running
    }
}

/** The request body as text. */
fun HttpExchange.bodyText(): String = requestBody.readBytes().toString(Charsets.UTF_8)

/** Fields of an application/x-www-form-urlencoded body or of a query string. */
fun parseForm(text: String?): Map<String, String> =
    text.orEmpty().split('&').filter { it.isNotEmpty() }.associate {
        val (k, v) = (it.split('=', limit = 2) + "").take(2)
        URLDecoder.decode(k, "UTF-8") to URLDecoder.decode(v, "UTF-8")
    }

/** Sends [body] with [status] and the given content type. */
fun HttpExchange.send(status: Int, body: ByteArray, contentType: String = "application/json; charset=utf-8") {
    responseHeaders.set("Content-Type", contentType)
    sendResponseHeaders(status, if (body.isEmpty()) -1 else body.size.toLong())
    if (body.isNotEmpty()) responseBody.use { it.write(body) } else close()
}

/** "scheme://host:port" this request came in on, for URLs that point back at this server. */
fun HttpExchange.origin(): String = "http://" + (requestHeaders.getFirst("Host") ?: "127.0.0.1:${localAddress.port}")

/** An RGB colour whose three channels go through [f]. */
fun channels(c: Int, f: (Int) -> Int) = rgb(f(c shr 16 and 255), f(c shr 8 and 255), f(c and 255))

/** Luma of an RGB colour, 0..255. */
fun grey(c: Int) = ((c shr 16 and 255) * 30 + (c shr 8 and 255) * 59 + (c and 255) * 11) / 100

fun rgb(r: Int, g: Int, b: Int) = (r shl 16) or (g shl 8) or b
