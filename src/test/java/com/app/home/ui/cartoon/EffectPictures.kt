package com.app.home.ui.cartoon

import android.app.Activity
import android.content.Intent
import app.core.util.MmkvUtils
import com.soldero.ssjahzn.camera.GalleryProvider
import com.soldero.ssjahzn.camera.waitFor
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController
import stubs.server.KeyService
import stubs.server.LocalServers
import java.awt.image.BufferedImage
import java.io.File
import java.nio.file.Files
import javax.imageio.ImageIO

/** What the effect tests share: a picture on disk, the keys the key service issued, waiting. */
object EffectPictures {
    /** Left half warm, right half cool. */
    const val LEFT = 0xC85A3C
    const val RIGHT = 0x3C6EC8

    /** The gallery of the last [start]: empty at the start. */
    lateinit var gallery: GalleryProvider

    /** Starts [screen] with [type] on a new picture, the servers up and the issued keys stored. */
    fun <T : Activity> start(screen: Class<T>, type: Int): ActivityController<T> {
        LocalServers.start()
        storeIssuedKeys()
        gallery = GalleryProvider.register()
        val intent = Intent(RuntimeEnvironment.getApplication(), screen).putExtra("type", type).putExtra("imageUri", write())
        return Robolectric.buildActivity(screen, intent).setup()
    }

    /** Writes a 64x48 JPEG and returns its path. */
    fun write(): String {
        val image = BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB)
        for (y in 0 until 48) for (x in 0 until 64) image.setRGB(x, y, if (x < 32) LEFT else RIGHT)
        val file = File(Files.createTempDirectory("pictures").toFile(), "photo.jpg")
        ImageIO.write(image, "jpg", file)
        return file.path
    }

    /** Stores the atype 1 keys the key service issues to the app, as a finished fetch leaves them. */
    fun storeIssuedKeys(): KeyService.Key {
        val key = KeyService.keysFor("rtxj").first { it.atype == "1" }
        MmkvUtils.put("hs_ak", key.ak)
        MmkvUtils.put("hs_sk", key.sk)
        return key
    }

    /** Runs the main looper until [done] holds (answers come on OkHttp and compressor threads). */
    fun waitUntil(done: () -> Boolean) = waitFor(30, done)

    /** Whether the colour [c] is more than a rounding error away from [expected]. */
    fun differs(c: Int, expected: Int): Boolean =
        listOf(16, 8, 0).any { s -> Math.abs((c shr s and 255) - (expected shr s and 255)) > 24 }
}
