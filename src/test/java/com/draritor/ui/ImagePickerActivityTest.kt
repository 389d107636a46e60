/*
 * Tests ImagePickerActivity against a fake gallery content provider. The grid must show every
 * added picture and close every cursor it opened, and confirming must return the selected image's
 * URL with result code 9001. Tapping the same row twice clears the pick, and confirming with no
 * pick shows a toast and keeps the picker open.
 */
package com.draritor.ui

import androidx.recyclerview.widget.RecyclerView
import com.bs.camera.fudge.R
import com.soldero.ssjahzn.camera.GalleryProvider
import com.soldero.ssjahzn.camera.tap
import com.soldero.ssjahzn.camera.tapRow
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class ImagePickerActivityTest {

    @Test
    fun returnsThePickedPhotoAsResult9001() {
        val gallery = GalleryProvider.register()
        val photos = listOf(gallery.addPicture("one.jpg"), gallery.addPicture("two.edited.jpg"), gallery.addPicture("three.jpg"))
        val picker = Robolectric.buildActivity(ImagePickerActivity::class.java).setup().get()
        val grid = picker.findViewById<RecyclerView>(R.id.rv)
        // The test does not fix the order in the adapter, so it compares the set of shown URLs and
        // takes the expected result from shown[2].
        val shown = (0 until 3).map { (grid.adapter as ImageAdapter).data[it].url }
        assertEquals(photos.toSet(), shown.toSet())
        assertTrue(gallery.cursors.all { it.isClosed })

        // Rows 0 and then 2 are tapped, and the result carries only row 2's URL, so the later tap
        // replaces the earlier pick.
        grid.tapRow(0, R.id.iv_pic)
        grid.tapRow(2, R.id.iv_pic)
        picker.tap(R.id.tv_sure)

        assertTrue(picker.isFinishing)
        assertEquals(9001, shadowOf(picker).resultCode)
        assertEquals(shown[2], shadowOf(picker).resultIntent.getStringExtra("imageUri"))
    }

    @Test
    fun withNothingPickedItStaysOpen() {
        GalleryProvider.register().addPicture("one.jpg")
        val picker = Robolectric.buildActivity(ImagePickerActivity::class.java).setup().get()
        picker.findViewById<RecyclerView>(R.id.rv).tapRow(0, R.id.iv_pic)
        picker.findViewById<RecyclerView>(R.id.rv).tapRow(0, R.id.iv_pic)
        picker.tap(R.id.tv_sure)
        assertFalse(picker.isFinishing)
        assertEquals("未选择照片", ShadowToast.getTextOfLatestToast())
    }
}
