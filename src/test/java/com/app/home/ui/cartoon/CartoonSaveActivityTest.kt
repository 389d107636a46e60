package com.app.home.ui.cartoon

import android.content.Intent
import android.graphics.drawable.BitmapDrawable
import android.provider.MediaStore
import android.view.View
import android.widget.ImageView
import com.bs.camera.fudge.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowToast
import com.soldero.ssjahzn.camera.GalleryProvider
import stubs.server.EffectsServer
import stubs.server.LocalServers
import java.io.File
import javax.imageio.ImageIO

@RunWith(RobolectricTestRunner::class)
class CartoonSaveActivityTest {
    private val app = RuntimeEnvironment.getApplication()

    private lateinit var gallery: GalleryProvider

    @Before
    fun setUp() {
        LocalServers.start()
        EffectPictures.storeIssuedKeys()
        gallery = GalleryProvider.register()
    }

    @Test
    fun aStyleTileShowsTheCartoonAndSaveEntersItInTheGallery() {
        val intent = Intent(app, CartoonSaveActivity::class.java).putExtra("type", 1).putExtra("imageUri", EffectPictures.write())
        val activity = Robolectric.buildActivity(CartoonSaveActivity::class.java, intent).setup().get()

        activity.findViewById<View>(R.id.rl_qtgmf).performClick()
        val picture = activity.findViewById<ImageView>(R.id.iv_picture)
        EffectPictures.waitUntil {
            (picture.drawable as? BitmapDrawable)?.bitmap?.let { EffectPictures.differs(it.getPixel(8, 24), EffectPictures.LEFT) } == true
        }
        assertEquals("hkcartoon", EffectsServer.requests.last().fields["cartoon_type"])
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.view_select_3).visibility)

        activity.findViewById<View>(R.id.tv_save).performClick()
        val saved = ImageIO.read(File(gallery.paths.single()))
        assertEquals("image/jpeg", gallery.inserts.single().getAsString(MediaStore.MediaColumns.MIME_TYPE))
        assertTrue(EffectPictures.differs(saved.getRGB(8, 24), EffectPictures.LEFT))
        assertEquals("保存完成", ShadowToast.getTextOfLatestToast())
        assertTrue(activity.isFinishing)
    }
}
