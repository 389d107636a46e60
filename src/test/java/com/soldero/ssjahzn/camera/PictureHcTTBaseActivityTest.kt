/*
 * Runs the picture-processing screen once for each type from 1 to 5 against local stub servers,
 * checking which image service each type calls and what it saves. setUp starts the servers and
 * stores a login token, which each request must carry as access_token. Each pass waits on other
 * threads until the title bar becomes visible, then taps unlock and expects the result screen to
 * open with the saved path.
 */
package com.soldero.ssjahzn.camera

import android.content.Intent
import android.view.View
import app.core.util.MmkvUtils
import com.bs.camera.fudge.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubs.server.BaiduImageServer
import stubs.server.LocalServers
import java.io.File
import java.util.Base64
import javax.imageio.ImageIO

@RunWith(RobolectricTestRunner::class)
class PictureHcTTBaseActivityTest {
    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        LocalServers.start()
        MmkvUtils.put("login_token", "token-1")
    }

    private fun start(type: Int, picture: String) = Robolectric.buildActivity(
        PictureHcTTBaseActivity::class.java,
        Intent(app, PictureHcTTBaseActivity::class.java).putExtra("type", type).putExtra("imageUri", picture)
    ).setup().get()

    @Test
    fun eachTypeHasItsServiceProcessThePictureAndTheUnlockShowsTheResult() {
        // A 40 x 60 picture, so both the uploaded image and the saved result can be checked by
        // their height.
        val picture = GalleryProvider().apply { onCreate() }.addPicture("face.jpg", width = 40, height = 60)
        val services = listOf("selfie_anime", "colourize", "image_quality_enhance", "style_trans", "dehaze")
        for ((i, service) in services.withIndex()) {
            // The type is the index plus one, so type 1 maps to selfie_anime and type 5 to dehaze.
            val type = i + 1
            val screen = start(type, picture)
            waitFor { screen.findViewById<View>(R.id.ly_title_top).visibility == View.VISIBLE }
            assertEquals(View.GONE, screen.findViewById<View>(R.id.iv_composition).visibility)
            val request = BaiduImageServer.requests.last()
            assertEquals(service, request.endpoint)
            assertEquals("token-1", request.fields["access_token"])
            // Only type 4, which is style_trans, sends option=cartoon; every other type sends no
            // option field.
            assertEquals(if (type == 4) "cartoon" else null, request.fields["option"])
            assertEquals(60, ImageIO.read(Base64.getDecoder().decode(request.fields["image"])!!.inputStream()).height)
            val saved = ImageIO.read(File(screen.savePath!!))
            // Type 3, image_quality_enhance, saves a result twice as tall as its input (120
            // against 60). The other types keep 60.
            assertEquals(if (type == 3) 120 else 60, saved.height)

            screen.tap(R.id.ly_view_unlock_video)
            val result = shadowOf(screen).nextStartedActivity
            assertEquals("type $type", ResultCameraTTBaseActivity::class.java.name, result.component!!.className)
            assertEquals(screen.savePath, result.getStringExtra("savePath"))
            assertTrue(screen.isFinishing)
        }
    }
}
