/*
 * Checks the portrait-effect screen for type 13. The angel tile requests its effect and shows it.
 * Going back to the original and then to the tile again must show the same bitmap without a second
 * request, and saving stores the picture's path as the only template.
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
class PictureStyleActivityTest {
    @Test
    fun aPortraitTileShowsTheEffectCachedAndSaveKeepsIt() {
        val activity = EffectPictures.start(PictureStyleActivity::class.java, 13).get()
        val picture = activity.findViewById<ImageView>(R.id.iv_picture_rxtx_picture)
        // Returns the bitmap only once the pixel at (8, 24) differs from LEFT, so null means the
        // original picture is back on screen.
        fun shown() = (picture.drawable as? BitmapDrawable)?.bitmap?.takeIf { EffectPictures.differs(it.getPixel(8, 24), EffectPictures.LEFT) }

        activity.findViewById<View>(R.id.rl_picture_rxtx_tianshi).performClick()
        EffectPictures.waitUntil { shown() != null }
        val angel = shown()
        assertEquals("angel", EffectsServer.requests.last().fields["type"])

        // back to the original and again to the tile: the kept result, no second request
        activity.findViewById<View>(R.id.rl_picture_rxtx_yuantu).performClick()
        EffectPictures.waitUntil { shown() == null }
        val requests = EffectsServer.requests.size
        // Sleeping 2100 ms clears the 2 s limit with 100 ms to spare; a tap sooner would not
        // switch the tile, and the wait below would not succeed.
        Thread.sleep(2100) // a tile takes one tap per 2 s
        activity.findViewById<View>(R.id.rl_picture_rxtx_tianshi).performClick()
        EffectPictures.waitUntil { shown() != null }
        // sameAs compares pixels, and the unchanged request count shows the second tap reused the
        // kept result.
        assertTrue(angel!!.sameAs(shown()))
        assertEquals(requests, EffectsServer.requests.size)

        activity.findViewById<View>(R.id.tv_picture_bbfx_save).performClick()
        val saved = EffectPictures.gallery.paths.single()
        assertEquals(listOf(saved), CacheStore.getInstance().getList<String>("templates"))
        assertEquals("保存完成", ShadowToast.getTextOfLatestToast())
        assertTrue(activity.isFinishing)
    }
}
