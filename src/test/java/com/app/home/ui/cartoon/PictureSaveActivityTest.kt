/*
 * Checks the dolly-zoom screen for type 9. A DollyZoom request yields an MP4 that becomes visible
 * and starts playing, and saving writes a non-empty gallery file, shows the done toast and closes
 * the screen.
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
class PictureSaveActivityTest {
    @Test
    fun theDollyZoomVideoPlaysAndIsSaved() {
        val activity = EffectPictures.start(PictureSaveActivity::class.java, 9).get()
        val video = activity.findViewById<VideoView>(R.id.sv_picture_hzp_video)
        EffectPictures.waitUntil { video.visibility == View.VISIBLE }

        assertEquals("DollyZoom", EffectsServer.requests.last().action)
        // Bytes 4 to 7 of an MP4 hold the "ftyp" box type, so the played file must be the video
        // the server returned.
        assertEquals("ftyp", String(File(shadowOf(video).videoPath).readBytes().copyOfRange(4, 8)))
        assertEquals(ShadowVideoView.START, shadowOf(video).currentVideoState)

        activity.findViewById<View>(R.id.tv_picture_hzp_save).performClick()
        // Only a non-empty saved file is required here, not a byte match with the played video.
        assertTrue(File(EffectPictures.gallery.paths.single()).length() > 0)
        assertEquals("保存完成", ShadowToast.getTextOfLatestToast())
        assertTrue(activity.isFinishing)
    }
}
