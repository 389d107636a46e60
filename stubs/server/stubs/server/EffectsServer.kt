// Stand-in for the image-effects API (visual.volcengineapi.com) that
// app.media.model.VisualApiClient signs and calls, served on the local stand-in server at
// POST /?Action=..&Version=... It checks the body hash and the HMAC-SHA256 signature (the key chain
// and canonical request as the app builds them) against the keys the key service issued, then
// answers code 10000 with a result computed from the uploaded picture: a picture changed by a
// plain pixel transformation per action and style, a short MP4 made from the picture for the video
// actions, or scores measured from its pixels. Refused requests get an error code. Each request is
// kept in [requests].
package stubs.server

import com.google.gson.Gson
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpHandler
import org.jcodec.api.SequenceEncoder
import org.jcodec.common.model.ColorSpace
import org.jcodec.common.model.Picture
import java.awt.image.BufferedImage
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.File
import java.security.MessageDigest
import java.util.Base64
import java.util.UUID
import java.util.concurrent.CopyOnWriteArrayList
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec
import javax.imageio.ImageIO
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min
import kotlin.math.roundToInt

/**
 * A request passes three checks in order: the Action and Version pair must match the table, the
 * body hash and signature must verify against a KeyService secret, and the body must parse as form
 * fields or JSON. Any failure throws Refused, whose status and code become the answer; otherwise
 * the result builder picks a picture, video or score output by action. Both outcomes add a Request
 * with base64 fields dropped and get a fresh request_id. A path other than "/" or a method other
 * than POST gets an empty 404 and is not recorded.
 */
object EffectsServer : HttpHandler {
    /** One request as received: its action, fields (pictures left out), key, and the answer code. */
    class Request(val action: String, val fields: Map<String, String>, val accessKey: String?, val code: Int)

    val requests = CopyOnWriteArrayList<Request>()

    /** Action -> version the app sends it with. */
    private val versions = mapOf(
        "JPCartoon" to "2020-08-26", "ConvertPhoto" to "2020-08-26", "FacePretty" to "2020-08-26",
        "AllAgeGeneration" to "2022-08-31", "ImageAnimation" to "2020-08-26", "HumanSegment" to "2020-08-26",
        "FaceSwap" to "2020-08-26", "HairStyle" to "2020-08-26", "DollyZoom" to "2020-08-26",
        "ImageFlow" to "2020-08-26", "StretchRecovery" to "2020-08-26", "ImageStyleConversion" to "2020-08-26",
        "PotraitEffect" to "2020-08-26", "OverResolutionV2" to "2022-08-31", "ImageScoreV2" to "2022-08-31",
    )

    private class Refused(val status: Int, val code: Int, message: String) : Exception(message)

    override fun handle(exchange: HttpExchange) {
        if (exchange.requestURI.rawPath != "/" || exchange.requestMethod != "POST") {
            exchange.send(404, ByteArray(0))
            return
        }
        val body = exchange.requestBody.readBytes()
        val query = parseForm(exchange.requestURI.rawQuery)
        val action = query["Action"].orEmpty()
        var fields: Map<String, String> = emptyMap()
        var accessKey: String? = null
        val (status, answer) = try {
            if (versions[action] == null || versions[action] != query["Version"]) {
                throw Refused(404, 50404, "unknown action $action")
            }
            accessKey = checkSignature(exchange, body)
            fields = requestFields(exchange.requestHeaders.getFirst("Content-Type").orEmpty(), body)
            200 to mapOf("code" to 10000, "message" to "Success", "data" to result(action, fields))
        } catch (e: Refused) {
            e.status to mapOf("code" to e.code, "message" to e.message)
        }
        requests.add(Request(action, fields.filterKeys { !it.contains("base64") }, accessKey, answer["code"] as Int))
        exchange.send(status, Gson().toJson(answer + ("request_id" to UUID.randomUUID().toString())).toByteArray())
    }

    /** Checks body hash and signature; returns the access key. */
    private fun checkSignature(exchange: HttpExchange, body: ByteArray): String {
        val headers = exchange.requestHeaders
        val bodyHash = hex(MessageDigest.getInstance("SHA-256").digest(body))
        if (headers.getFirst("X-Content-Sha256") != bodyHash) throw Refused(400, 50413, "body hash mismatch")
        val auth = Regex("^HMAC-SHA256 Credential=([^/]*)/(\\d{8})/([^/]+)/([^/]+)/request, SignedHeaders=([^,]+), Signature=([0-9a-f]+)$")
            .find(headers.getFirst("Authorization").orEmpty())
            ?: throw Refused(401, 50400, "missing or malformed Authorization")
        val (accessKey, shortDate, region, service, signedHeaders, signature) = auth.destructured
        val secretKey = KeyService.secretKeyOf(accessKey) ?: throw Refused(401, 50400, "unknown access key")
        val xDate = headers.getFirst("X-Date").orEmpty()
        if (!xDate.startsWith(shortDate)) throw Refused(401, 50413, "X-Date outside the credential scope")
        val canonical = listOf(
            exchange.requestMethod,
            exchange.requestURI.rawPath,
            exchange.requestURI.rawQuery.orEmpty(),
            signedHeaders.split(';').joinToString("") { "$it:${headers.getFirst(it).orEmpty().trim()}\n" },
            signedHeaders,
            bodyHash,
        ).joinToString("\n")
        val scope = "$shortDate/$region/$service/request"
        val stringToSign = "HMAC-SHA256\n$xDate\n$scope\n${hex(MessageDigest.getInstance("SHA-256").digest(canonical.toByteArray()))}"
        var key = secretKey.toByteArray()
        for (part in listOf(shortDate, region, service, "request")) key = hmac(key, part)
        if (hex(hmac(key, stringToSign)) != signature) throw Refused(401, 50413, "signature mismatch")
        return accessKey
    }

    /** Form fields, or the fields of a JSON body (its first binary_data_base64 as image_base64). */
    private fun requestFields(contentType: String, body: ByteArray): Map<String, String> {
        val text = String(body, Charsets.UTF_8)
        if (!contentType.startsWith("application/json")) return parseForm(text)
        val json = try {
            JsonParser.parseString(text).asJsonObject
        } catch (e: Exception) {
            throw Refused(400, 50411, "body is not JSON")
        }
        return json.entrySet().associate { (k, v) ->
            if (k == "binary_data_base64") "image_base64" to (v.asJsonArray.firstOrNull()?.asString ?: "")
            else k to (if (v.isJsonPrimitive) v.asString else v.toString())
        }
    }

    private fun picture(fields: Map<String, String>, name: String): BufferedImage =
        try {
            fields[name]?.let { ImageIO.read(ByteArrayInputStream(Base64.getMimeDecoder().decode(it))) }
        } catch (e: IllegalArgumentException) {
            null
        } ?: throw Refused(400, 50411, "$name is not a picture")

    private fun result(action: String, fields: Map<String, String>): Map<String, Any> {
        val source = picture(fields, "image_base64")
        return when (action) {
            "ImageScoreV2" -> scores(source)
            "ImageAnimation", "DollyZoom", "ImageFlow" -> mapOf("video" to encode(video(action, source)))
            "HumanSegment" -> mapOf("foreground_image" to encode(png(cutOut(source))))
            "AllAgeGeneration", "OverResolutionV2" -> mapOf("binary_data_base64" to listOf(encode(png(changed(action, fields, source)))))
            else -> mapOf("image" to encode(png(changed(action, fields, source))))
        }
    }

    /** The picture with the transformation of [action] and its style field applied. */
    private fun changed(action: String, fields: Map<String, String>, source: BufferedImage): BufferedImage = when (action) {
        "JPCartoon" -> {
            val levels = 2 + listOf("jpcartoon_head", "jpcartoon", "hkcartoon", "classic_cartoon", "tccartoon")
                .indexOf(fields["cartoon_type"]).coerceAtLeast(0)
            map(source) { c -> channels(c) { (it * levels / 256) * 255 / (levels - 1) } }
        }
        "ConvertPhoto" -> map(source) { c -> channels(c) { ((it - 128) * 3 / 2 + 128).coerceIn(0, 255) } }
        "FacePretty" -> map(source) { c -> channels(c) { it + (255 - it) / 4 } }
        "AllAgeGeneration" -> {
            // a child: warmer and rosier; older: greyer by the age
            val age = fields["target_age"]?.toIntOrNull() ?: 5
            map(source) { c ->
                val g = grey(c)
                val k = age.coerceIn(0, 100)
                if (age < 18) rgb(min(255, (c shr 16 and 255) + 50), min(255, (c shr 8 and 255) + 20), c and 255)
                else rgb(mix(c shr 16 and 255, g, k), mix(c shr 8 and 255, g, k), mix(c and 255, g, k))
            }
        }
        "FaceSwap" -> {
            val template = picture(fields, "template_base64")
            map(source) { c -> c }.also { out ->
                for (y in 0 until out.height) for (x in 0 until out.width) {
                    val t = template.getRGB(x * template.width / out.width, y * template.height / out.height)
                    val s = out.getRGB(x, y)
                    out.setRGB(x, y, rgb(mix(s shr 16 and 255, t shr 16 and 255, 50), mix(s shr 8 and 255, t shr 8 and 255, 50), mix(s and 255, t and 255, 50)))
                }
            }
        }
        "HairStyle" -> {
            // the upper half tinted, a colour per hair type
            val tint = when (fields["hair_type"]) { "0" -> 0x3A2A1A; "1" -> 0x8A5A2A; "2" -> 0x202020; "3" -> 0x6A3A6A; else -> 0xD0C060 }
            map(source) { c -> c }.also { out ->
                for (y in 0 until out.height / 2) for (x in 0 until out.width) {
                    val s = out.getRGB(x, y)
                    out.setRGB(x, y, rgb(mix(s shr 16 and 255, tint shr 16 and 255, 80), mix(s shr 8 and 255, tint shr 8 and 255, 80), mix(s and 255, tint and 255, 80)))
                }
            }
        }
        "StretchRecovery" -> scaled(source, max(1, source.width * 4 / 5), source.height)
        "ImageStyleConversion" -> map(source) { c -> grey(c).let { g -> rgb(min(255, g + 40), min(255, g + 20), g) } }
        "PotraitEffect" -> when (fields["type"]) {
            "pixar" -> map(source) { c -> channels(c) { (it / 64) * 85 } }
            "3d_cartoon" -> map(source) { c -> grey(c).let { g -> channels(c) { (g + (it - g) * 2).coerceIn(0, 255) } } }
            "angel" -> map(source) { c -> channels(c) { it + (255 - it) * 2 / 5 } }
            "demon" -> map(source) { c -> rgb(min(255, (c shr 16 and 255) / 2 + 90), (c shr 8 and 255) / 3, (c and 255) / 3) }
            "amcartoon" -> map(source) { c -> channels(c) { ((it - 128) * 2 + 128).coerceIn(0, 255) } }
            "bopu_cartoon" -> map(source) { c -> channels(c) { if (it < 128) 0 else 255 } }
            else -> map(source) { c -> channels(c) { 255 - it } }
        }
        "OverResolutionV2" -> scaled(source, source.width * 2, source.height * 2)
        else -> throw Refused(400, 50411, "no picture result for $action")
    }

    /** Pixels close to the colour of the corners become transparent. */
    private fun cutOut(source: BufferedImage): BufferedImage {
        val corner = source.getRGB(0, 0)
        val out = BufferedImage(source.width, source.height, BufferedImage.TYPE_INT_ARGB)
        for (y in 0 until source.height) for (x in 0 until source.width) {
            val c = source.getRGB(x, y)
            val d = abs((c shr 16 and 255) - (corner shr 16 and 255)) + abs((c shr 8 and 255) - (corner shr 8 and 255)) + abs((c and 255) - (corner and 255))
            out.setRGB(x, y, if (d < 48) 0 else (0xFF shl 24) or (c and 0xFFFFFF))
        }
        return out
    }

    /** Ten frames (one second) made from the picture: a pulse, a zoom or a sideways flow. */
    private fun video(action: String, source: BufferedImage): ByteArray {
        val side = 320.0 / max(source.width, source.height)
        val small = if (side < 1) scaled(source, (source.width * side).roundToInt(), (source.height * side).roundToInt()) else source
        val w = max(16, small.width and 1.inv())
        val h = max(16, small.height and 1.inv())
        val file = File.createTempFile("effect", ".mp4")
        try {
            val encoder = SequenceEncoder.createSequenceEncoder(file, 10)
            for (i in 0 until 10) {
                val frame = Picture.create(w, h, ColorSpace.RGB)
                val data = frame.getPlaneData(0)
                for (y in 0 until h) for (x in 0 until w) {
                    val (sx, sy) = when (action) {
                        "DollyZoom" -> (w / 2 + (x - w / 2) * (20 - i) / 20) to (h / 2 + (y - h / 2) * (20 - i) / 20)
                        "ImageFlow" -> ((x + i * w / 20) % w) to y
                        else -> x to y
                    }
                    var c = small.getRGB(min(sx, small.width - 1), min(sy, small.height - 1))
                    if (action == "ImageAnimation") c = channels(c) { min(255, it + i * 6) }
                    val o = (y * w + x) * 3
                    data[o] = ((c shr 16 and 255) - 128).toByte()
                    data[o + 1] = ((c shr 8 and 255) - 128).toByte()
                    data[o + 2] = ((c and 255) - 128).toByte()
                }
                encoder.encodeNativeFrame(frame)
            }
            encoder.finish()
            return file.readBytes()
        } finally {
            file.delete()
        }
    }

    /** Scores from the pixels: sharpness, colourfulness, mean brightness and the share of skin tones, each 0..100. */
    private fun scores(source: BufferedImage): Map<String, Any> {
        var luma = 0.0
        var detail = 0.0
        var colour = 0.0
        var skin = 0
        for (y in 0 until source.height) for (x in 0 until source.width) {
            val c = source.getRGB(x, y)
            val r = c shr 16 and 255
            val g = c shr 8 and 255
            val b = c and 255
            luma += grey(c)
            colour += max(r, max(g, b)) - min(r, min(g, b))
            if (x + 1 < source.width) detail += abs(grey(c) - grey(source.getRGB(x + 1, y)))
            if (r > 95 && g > 40 && b > 20 && r > g && r > b && r - min(g, b) > 15) skin++
        }
        val n = (source.width * source.height).toDouble()
        return mapOf(
            "score_detail" to round2(min(100.0, detail / n * 4)),
            "score_aesthetics_v2" to round2(colour / n / 2.55),
            "score_luma" to round2(luma / n / 2.55),
            "score_face" to round2(skin / n * 100),
        )
    }

    private fun map(source: BufferedImage, f: (Int) -> Int): BufferedImage {
        val out = BufferedImage(source.width, source.height, BufferedImage.TYPE_INT_RGB)
        for (y in 0 until source.height) for (x in 0 until source.width) out.setRGB(x, y, f(source.getRGB(x, y)))
        return out
    }

    private fun scaled(source: BufferedImage, w: Int, h: Int): BufferedImage {
        val out = BufferedImage(w, h, BufferedImage.TYPE_INT_RGB)
        out.createGraphics().apply { drawImage(source, 0, 0, w, h, null); dispose() }
        return out
    }

    private fun png(image: BufferedImage) = ByteArrayOutputStream().also { ImageIO.write(image, "png", it) }.toByteArray()

    private fun encode(bytes: ByteArray) = Base64.getEncoder().encodeToString(bytes)

    private fun hmac(key: ByteArray, data: String): ByteArray =
        Mac.getInstance("HmacSHA256").run { init(SecretKeySpec(key, "HmacSHA256")); doFinal(data.toByteArray()) }

    private fun hex(bytes: ByteArray) = bytes.joinToString("") { "%02x".format(it) }

    private fun round2(v: Double) = (v * 100).roundToInt() / 100.0

    private fun mix(a: Int, b: Int, percentB: Int) = (a * (100 - percentB) + b * percentB) / 100
}
