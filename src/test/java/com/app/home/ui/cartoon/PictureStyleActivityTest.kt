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
class PictureStyleActivityTest {
    private val app = RuntimeEnvironment.getApplication()

    private lateinit var gallery: GalleryProvider

    @Before
    fun setUp() {
        LocalServers.start()
        EffectPictures.storeIssuedKeys()
        gallery = GalleryProvider.register()
    }

    @Test
    fun aPortraitTileShowsTheEffectCachedAndSaveKeepsIt() {
        val intent = Intent(app, PictureStyleActivity::class.java).putExtra("type", 13).putExtra("imageUri", EffectPictures.write())
        val activity = Robolectric.buildActivity(PictureStyleActivity::class.java, intent).setup().get()
        val picture = activity.findViewById<ImageView>(R.id.iv_picture_rxtx_picture)
        fun shown() = (picture.drawable as? BitmapDrawable)?.bitmap?.takeIf { EffectPictures.differs(it.getPixel(8, 24), EffectPictures.LEFT) }

        activity.findViewById<View>(R.id.rl_picture_rxtx_tianshi).performClick()
        EffectPictures.waitUntil { shown() != null }
        val angel = shown()
        assertEquals("angel", EffectsServer.requests.last().fields["type"])

        // back to the original and again to the tile: the kept result, no second request
        activity.findViewById<View>(R.id.rl_picture_rxtx_yuantu).performClick()
        EffectPictures.waitUntil { shown() == null }
        val requests = EffectsServer.requests.size
        Thread.sleep(2100) // a tile takes one tap per 2 s
        activity.findViewById<View>(R.id.rl_picture_rxtx_tianshi).performClick()
        EffectPictures.waitUntil { shown() != null }
        assertTrue(angel!!.sameAs(shown()))
        assertEquals(requests, EffectsServer.requests.size)

        activity.findViewById<View>(R.id.tv_picture_bbfx_save).performClick()
        val saved = gallery.paths.single()
        assertEquals(listOf(saved), CacheStore.getInstance().getList<String>("templates"))
        assertEquals("保存完成", ShadowToast.getTextOfLatestToast())
        assertTrue(activity.isFinishing)
    }
}
