/*
 * Runs CartoonSaveActivity on a generated two-colour photo, with the local servers up and issued
 * keys stored. Tapping the rl_qtgmf style tile must send cartoon_type hkcartoon, mark
 * view_select_3 and show a picture whose left-half pixel has changed. Saving must insert exactly
 * one JPEG into the gallery that carries the change, show a toast and finish the activity.
 */
package com.app.home.ui.cartoon

import android.graphics.drawable.BitmapDrawable
import android.provider.MediaStore
import android.view.View
import android.widget.ImageView
import com.bs.camera.fudge.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast
import stubs.server.EffectsServer
import java.io.File
import javax.imageio.ImageIO

@RunWith(RobolectricTestRunner::class)
class CartoonSaveActivityTest {
    @Test
    fun aStyleTileShowsTheCartoonAndSaveEntersItInTheGallery() {
        val activity = EffectPictures.start(CartoonSaveActivity::class.java, 1).get()

        activity.findViewById<View>(R.id.rl_qtgmf).performClick()
        val picture = activity.findViewById<ImageView>(R.id.iv_picture)
        // The effect answer arrives off the main thread, so the test waits until the shown
        // bitmap's pixel (8, 24), in the left half, differs from the original colour.
        EffectPictures.waitUntil {
            (picture.drawable as? BitmapDrawable)?.bitmap?.let { EffectPictures.differs(it.getPixel(8, 24), EffectPictures.LEFT) } == true
        }
        assertEquals("hkcartoon", EffectsServer.requests.last().fields["cartoon_type"])
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.view_select_3).visibility)

        activity.findViewById<View>(R.id.tv_save).performClick()
        // single() fails unless exactly one file was written to the gallery.
        val saved = ImageIO.read(File(EffectPictures.gallery.paths.single()))
        assertEquals("image/jpeg", EffectPictures.gallery.inserts.single().getAsString(MediaStore.MediaColumns.MIME_TYPE))
        assertTrue(EffectPictures.differs(saved.getRGB(8, 24), EffectPictures.LEFT))
        assertEquals("保存完成", ShadowToast.getTextOfLatestToast())
        assertTrue(activity.isFinishing)
    }
}
