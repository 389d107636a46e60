package com.app.home.ui.cartoon

import android.content.Intent
import android.view.View
import android.widget.VideoView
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
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.ShadowVideoView
import com.soldero.ssjahzn.camera.GalleryProvider
import stubs.server.EffectsServer
import stubs.server.LocalServers
import java.io.File

@RunWith(RobolectricTestRunner::class)
class PicturePreviewActivityTest {
    private val app = RuntimeEnvironment.getApplication()

    private lateinit var gallery: GalleryProvider

    @Before
    fun setUp() {
        LocalServers.start()
        EffectPictures.storeIssuedKeys()
        gallery = GalleryProvider.register()
    }

    @Test
    fun theFlowVideoPlaysPausesWithTheScreenAndIsSaved() {
        val intent = Intent(app, PicturePreviewActivity::class.java).putExtra("type", 10).putExtra("imageUri", EffectPictures.write())
        val controller = Robolectric.buildActivity(PicturePreviewActivity::class.java, intent).setup()
        val video = controller.get().findViewById<VideoView>(R.id.sv_picture_hzp_video)
        EffectPictures.waitUntil { video.visibility == View.VISIBLE }

        assertEquals("ImageFlow", EffectsServer.requests.last().action)
        val played = File(shadowOf(video).videoPath)
        assertEquals("ftyp", String(played.readBytes().copyOfRange(4, 8)))
        assertEquals(ShadowVideoView.START, shadowOf(video).currentVideoState)
        controller.pause()
        assertEquals(ShadowVideoView.PAUSE, shadowOf(video).currentVideoState)
        controller.resume()

        controller.get().findViewById<View>(R.id.tv_picture_hzp_save).performClick()
        val saved = File(gallery.paths.single())
        assertTrue(saved.readBytes().contentEquals(played.readBytes()))
        assertEquals("保存完成", ShadowToast.getTextOfLatestToast())
        assertTrue(controller.get().isFinishing)
    }
}
