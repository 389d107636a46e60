/*
 * Checks the hair-style editor for type 8. Tapping a hair tile sends a HairStyle request and the
 * returned picture replaces the shown one. Saving writes one gallery file, whose path becomes the
 * only entry of the cached "templates" list, and then the screen closes.
 */
package com.app.home.ui.cartoon

import android.graphics.drawable.BitmapDrawable
import android.view.View
import android.widget.ImageView
import app.core.util.CacheStore
import com.bs.camera.fudge.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast
import stubs.server.EffectsServer

@RunWith(RobolectricTestRunner::class)
class PictureEditActivityTest {
    @Test
    fun aHairTileShowsTheNewHairAndSaveKeepsItInGalleryAndTemplates() {
        val activity = EffectPictures.start(PictureEditActivity::class.java, 8).get()

        activity.findViewById<View>(R.id.rl_picture_bbfx_zhifa).performClick()
        val picture = activity.findViewById<ImageView>(R.id.iv_picture_bbfx_picture)
        // Waits until the pixel at (8, 8) no longer matches EffectPictures.LEFT, which the test
        // takes as the server's result being drawn.
        EffectPictures.waitUntil {
            (picture.drawable as? BitmapDrawable)?.bitmap?.let { EffectPictures.differs(it.getPixel(8, 8), EffectPictures.LEFT) } == true
        }
        assertEquals("HairStyle", EffectsServer.requests.last().action)
        assertEquals("901", EffectsServer.requests.last().fields["hair_type"])

        activity.findViewById<View>(R.id.tv_picture_bbfx_save).performClick()
        val saved = EffectPictures.gallery.paths.single()
        // Exact list equality means saving must store this one path and nothing else under
        // "templates".
        assertEquals(listOf(saved), CacheStore.getInstance().getList<String>("templates"))
        assertEquals("保存完成", ShadowToast.getTextOfLatestToast())
        assertTrue(activity.isFinishing)
    }
}
