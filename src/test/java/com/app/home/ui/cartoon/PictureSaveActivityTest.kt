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
class PictureSaveActivityTest {
    private val app = RuntimeEnvironment.getApplication()

    private lateinit var gallery: GalleryProvider

    @Before
    fun setUp() {
        LocalServers.start()
        EffectPictures.storeIssuedKeys()
        gallery = GalleryProvider.register()
    }

    @Test
    fun theDollyZoomVideoPlaysAndIsSaved() {
        val intent = Intent(app, PictureSaveActivity::class.java).putExtra("type", 9).putExtra("imageUri", EffectPictures.write())
        val activity = Robolectric.buildActivity(PictureSaveActivity::class.java, intent).setup().get()
        val video = activity.findViewById<VideoView>(R.id.sv_picture_hzp_video)
        EffectPictures.waitUntil { video.visibility == View.VISIBLE }

        assertEquals("DollyZoom", EffectsServer.requests.last().action)
        assertEquals("ftyp", String(File(shadowOf(video).videoPath).readBytes().copyOfRange(4, 8)))
        assertEquals(ShadowVideoView.START, shadowOf(video).currentVideoState)

        activity.findViewById<View>(R.id.tv_picture_hzp_save).performClick()
        assertTrue(File(gallery.paths.single()).length() > 0)
        assertEquals("保存完成", ShadowToast.getTextOfLatestToast())
        assertTrue(activity.isFinishing)
    }
}
