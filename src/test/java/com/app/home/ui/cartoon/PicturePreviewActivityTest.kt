/*
 * Checks the flow-video screen for type 10. An ImageFlow request yields a video that becomes
 * visible and starts playing. Pausing the activity pauses the video, and saving copies that same
 * file into the gallery before the screen closes.
 */
package com.app.home.ui.cartoon

import android.view.View
import android.widget.VideoView
import com.bs.camera.fudge.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.ShadowVideoView
import stubs.server.EffectsServer
import java.io.File

@RunWith(RobolectricTestRunner::class)
class PicturePreviewActivityTest {
    @Test
    fun theFlowVideoPlaysPausesWithTheScreenAndIsSaved() {
        val controller = EffectPictures.start(PicturePreviewActivity::class.java, 10)
        val video = controller.get().findViewById<VideoView>(R.id.sv_picture_hzp_video)
        EffectPictures.waitUntil { video.visibility == View.VISIBLE }

        assertEquals("ImageFlow", EffectsServer.requests.last().action)
        val played = File(shadowOf(video).videoPath)
        // Bytes 4 to 7 of an MP4 file hold the "ftyp" box type, so the played file must be a real
        // MP4 from the server.
        assertEquals("ftyp", String(played.readBytes().copyOfRange(4, 8)))
        assertEquals(ShadowVideoView.START, shadowOf(video).currentVideoState)
        // Pausing and resuming through the controller runs the activity lifecycle, and the video
        // is expected to follow it.
        controller.pause()
        assertEquals(ShadowVideoView.PAUSE, shadowOf(video).currentVideoState)
        controller.resume()

        controller.get().findViewById<View>(R.id.tv_picture_hzp_save).performClick()
        val saved = File(EffectPictures.gallery.paths.single())
        // The saved file must be a byte-for-byte copy of the played one, not a re-encoded video.
        assertTrue(saved.readBytes().contentEquals(played.readBytes()))
        assertEquals("保存完成", ShadowToast.getTextOfLatestToast())
        assertTrue(controller.get().isFinishing)
    }
}
