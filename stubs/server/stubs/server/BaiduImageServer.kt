// Stand-in for Baidu AI's image-process service (aip.baidubce.com, rest/2.0/image-process/v1/*),
// served on the local stand-in server. Each of the five endpoints takes the form fields as the app
// sends them (multipart parts, JSON-encoded by the app's converter, or url-encoded fields), reads
// the Base64 picture in "image" and answers {"log_id", "image"} with a picture computed from it
// (a plain pixel transformation per endpoint), or Baidu's error_code/error_msg when the picture
// is missing or cannot be read. Each request is kept in [requests].
package stubs.server

import com.google.gson.Gson
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpHandler
import java.awt.image.BufferedImage
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.util.Base64
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.atomic.AtomicLong
import javax.imageio.ImageIO

object BaiduImageServer : HttpHandler {
    class Request(val endpoint: String, val fields: Map<String, String>)

    val requests = CopyOnWriteArrayList<Request>()
    private val logId = AtomicLong(4_000_000_000L)

    private val transforms: Map<String, (Int) -> Int> = mapOf(
        // four levels per channel, flat areas as in a drawing
        "selfie_anime" to { c -> channels(c) { (it / 64) * 85 } },
        // grey value tinted warm
        "colourize" to { c -> grey(c).let { g -> rgb(minOf(255, g + 40), g, maxOf(0, g - 40)) } },
        // doubled in size (see handle), pixels kept
        "image_quality_enhance" to { c -> c },
        // colours inverted
        "style_trans" to { c -> channels(c) { 255 - it } },
        // contrast stretched around the middle
        "dehaze" to { c -> channels(c) { ((it - 128) * 3 / 2 + 128).coerceIn(0, 255) } },
    )

    override fun handle(exchange: HttpExchange) {
        val endpoint = exchange.requestURI.path.substringAfterLast('/')
        if (endpoint !in transforms) return exchange.send(404, ByteArray(0))
        val body = exchange.requestBody.readBytes()
        val fields = formFields(exchange.requestHeaders.getFirst("Content-Type") ?: "", body)
        requests.add(Request(endpoint, fields))
        val answer = try {
            val source = fields["image"]?.let { ImageIO.read(ByteArrayInputStream(Base64.getMimeDecoder().decode(it))) }
            if (source == null) {
                mapOf("error_code" to 216201, "error_msg" to "image format error", "log_id" to logId.incrementAndGet())
            } else {
                val scale = if (endpoint == "image_quality_enhance") 2 else 1
                val result = BufferedImage(source.width * scale, source.height * scale, BufferedImage.TYPE_INT_RGB)
                val transform = transforms.getValue(endpoint)
                for (y in 0 until result.height) for (x in 0 until result.width) {
                    result.setRGB(x, y, transform(source.getRGB(x / scale, y / scale)))
                }
                val png = ByteArrayOutputStream().also { ImageIO.write(result, "png", it) }.toByteArray()
                mapOf("log_id" to logId.incrementAndGet(), "image" to Base64.getEncoder().encodeToString(png))
            }
        } catch (e: IllegalArgumentException) {
            mapOf("error_code" to 216201, "error_msg" to "image format error", "log_id" to logId.incrementAndGet())
        }
        exchange.send(200, Gson().toJson(answer).toByteArray())
    }

    /** Fields of a multipart/form-data or an url-encoded body. */
    private fun formFields(contentType: String, body: ByteArray): Map<String, String> {
        val text = String(body, Charsets.ISO_8859_1)
        val boundary = Regex("boundary=\"?([^\";]+)").find(contentType)?.groupValues?.get(1)
            ?: return parseForm(text)
        val fields = LinkedHashMap<String, String>()
        for (part in text.split("--$boundary")) {
            val headers = part.substringBefore("\r\n\r\n", "")
            val name = Regex("name=\"([^\"]*)\"").find(headers)?.groupValues?.get(1) ?: continue
            val value = String(part.substringAfter("\r\n\r\n").removeSuffix("\r\n").toByteArray(Charsets.ISO_8859_1))
            // the app's converter writes each value as JSON: a string comes quoted
            fields[name] = if (headers.contains("application/json", ignoreCase = true)) {
                JsonParser.parseString(value).let { if (it.isJsonPrimitive) it.asString else it.toString() }
            } else value
        }
        return fields
    }
}
