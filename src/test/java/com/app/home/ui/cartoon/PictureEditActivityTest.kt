package com.app.home.ui.cartoon

import android.content.Intent
import android.graphics.drawable.BitmapDrawable
import android.view.View
import android.widget.ImageView
import app.core.util.CacheStore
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

@RunWith(RobolectricTestRunner::class)
class PictureEditActivityTest {
    private val app = RuntimeEnvironment.getApplication()

    private lateinit var gallery: GalleryProvider

    @Before
    fun setUp() {
        LocalServers.start()
        EffectPictures.storeIssuedKeys()
        gallery = GalleryProvider.register()
    }

    @Test
    fun aHairTileShowsTheNewHairAndSaveKeepsItInGalleryAndTemplates() {
        val intent = Intent(app, PictureEditActivity::class.java).putExtra("type", 8).putExtra("imageUri", EffectPictures.write())
        val activity = Robolectric.buildActivity(PictureEditActivity::class.java, intent).setup().get()

        activity.findViewById<View>(R.id.rl_picture_bbfx_zhifa).performClick()
        val picture = activity.findViewById<ImageView>(R.id.iv_picture_bbfx_picture)
        EffectPictures.waitUntil {
            (picture.drawable as? BitmapDrawable)?.bitmap?.let { EffectPictures.differs(it.getPixel(8, 8), EffectPictures.LEFT) } == true
        }
        assertEquals("HairStyle", EffectsServer.requests.last().action)
        assertEquals("901", EffectsServer.requests.last().fields["hair_type"])

        activity.findViewById<View>(R.id.tv_picture_bbfx_save).performClick()
        val saved = gallery.paths.single()
        assertEquals(listOf(saved), CacheStore.getInstance().getList<String>("templates"))
        assertEquals("保存完成", ShadowToast.getTextOfLatestToast())
        assertTrue(activity.isFinishing)
    }
}
