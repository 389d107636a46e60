/*
 * Checks that the puzzle screen joins the pictures of its imageUriList extra top to bottom, scaled
 * to the narrowest width. It must save the result into the gallery as a JPEG under DCIM and the
 * app name. The test waits until the screen finishes, then reads the image from the last path in
 * the gallery.
 */
package com.soldero.ssjahzn.camera

import android.app.Activity
import android.content.Intent
import android.os.Environment
import android.provider.MediaStore
import com.bs.camera.fudge.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.io.File
import javax.imageio.ImageIO

@RunWith(RobolectricTestRunner::class)
class PuzzleSaveActivityTest {
    private val app = RuntimeEnvironment.getApplication()

    @Test
    fun savesThePicturesJoinedTopToBottomInTheGallery() {
        val gallery = GalleryProvider.register()
        // The 80 x 40 picture scaled to width 40 becomes 40 x 20. With the 40 x 60 picture below
        // it, the result is 40 x 80.
        val pictures = arrayListOf(
            gallery.addPicture("wide.jpg", width = 80, height = 40),
            gallery.addPicture("narrow.jpg", width = 40, height = 60),
        )
        val puzzle = Robolectric.buildActivity(
            PuzzleSaveActivity::class.java,
            Intent(app, PuzzleSaveActivity::class.java).putStringArrayListExtra("imageUriList", pictures)
        ).setup().get()

        puzzle.tap(R.id.puzzle_save)
        // Polls with waitFor because the join and the write complete on another thread, not on the
        // main looper alone.
        waitFor { puzzle.isFinishing }

        // single() also fails if the save made more than one gallery insert.
        val entry = gallery.inserts.single()
        assertEquals("image/jpeg", entry.getAsString(MediaStore.Images.Media.MIME_TYPE))
        assertEquals(Environment.DIRECTORY_DCIM + "/" + app.getString(R.string.app_name),
            entry.getAsString(MediaStore.Images.Media.RELATIVE_PATH))
        val saved = ImageIO.read(File(gallery.paths.last()))
        // scaled to the narrower width: 40 x 20 above 40 x 60
        assertEquals(40, saved.width)
        assertEquals(80, saved.height)
        assertEquals("图片保存成功", ShadowToast.getTextOfLatestToast())
        assertEquals(Activity.RESULT_OK, shadowOf(puzzle).resultCode)
    }
}
