/*
 * Checks VisualApiClient's signed image request against the local effects server and key service.
 * The callback records either the result or the failure, then releases a latch, so each test
 * blocks until one answer arrives. With stored keys, the request carries the stored access key and
 * returns a changed picture. With no keys, they are fetched from the key service and saved under
 * hs_ak and hs_sk. With a wrong secret, the server refuses the request and the client calls
 * error().
 */
package app.media.model

import android.util.Base64
import app.core.util.MmkvUtils
import com.app.home.ui.cartoon.EffectPictures
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubs.server.EffectsServer
import stubs.server.KeyService
import stubs.server.LocalServers
import java.io.ByteArrayInputStream
import java.io.File
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import javax.imageio.ImageIO

@RunWith(RobolectricTestRunner::class)
class VisualApiClientTest {
    private var result: String? = null
    private var failed = false
    /**
     * A count of 1 means the first callback of either kind releases the waiting test.
     */
    private val done = CountDownLatch(1)
    private val callback = object : VisualApiCallback {
        override fun onSuccess(result: String) {
            this@VisualApiClientTest.result = result
            done.countDown()
        }

        override fun error() {
            failed = true
            done.countDown()
        }
    }

    @Before
    fun setUp() {
        LocalServers.start()
    }

    private fun startOldPhotoRepair() {
        // Sends a freshly written 64x48 JPEG as Base64 with no line breaks.
        val picture = Base64.encodeToString(File(EffectPictures.write()).readBytes(), Base64.NO_WRAP)
        VisualApiClient().start(2, picture, "", "", -1, "", callback)
        // Fails the test if no answer arrives within 30 seconds, instead of hanging it.
        assertTrue(done.await(30, TimeUnit.SECONDS))
    }

    @Test
    fun withStoredKeysTheSignedRequestReturnsTheChangedPicture() {
        val key = EffectPictures.storeIssuedKeys()
        startOldPhotoRepair()

        val image = ImageIO.read(ByteArrayInputStream(java.util.Base64.getDecoder().decode(result)))
        assertEquals(64, image.width)
        // Pixel (8, 24) lies in the left half (x 8 is below 32), so the effect must have moved its
        // colour beyond the rounding tolerance.
        assertTrue(EffectPictures.differs(image.getRGB(8, 24), EffectPictures.LEFT))
        val request = EffectsServer.requests.last()
        assertEquals("ConvertPhoto", request.action)
        assertEquals(key.ak, request.accessKey)
        assertEquals(10000, request.code)
    }

    @Test
    fun withoutStoredKeysTheKeysAreFetchedThroughKeyInfroAndKept() {
        // With no stored access key, the client must take the fetch path.
        assertNull(MmkvUtils.getString("hs_ak"))
        startOldPhotoRepair()

        val issued = KeyService.keysFor("YOUR_APP_ID").first { it.atype == "1" }
        assertEquals(issued.ak, MmkvUtils.getString("hs_ak"))
        assertEquals(issued.sk, MmkvUtils.getString("hs_sk"))
        assertEquals(issued.ak, EffectsServer.requests.last().accessKey)
        assertTrue(result!!.isNotEmpty())
    }

    @Test
    fun aSignatureMadeWithAnotherSecretIsRefused() {
        MmkvUtils.put("hs_ak", EffectPictures.storeIssuedKeys().ak)
        // The stored access key is genuine but the secret is not, so the signature the client
        // makes does not match.
        MmkvUtils.put("hs_sk", "not-the-issued-secret")
        startOldPhotoRepair()

        assertTrue(failed)
        assertNull(result)
        // The effects server recorded a refusal code instead of the success code the first test
        // expects.
        assertEquals(50413, EffectsServer.requests.last().code)
    }
}
