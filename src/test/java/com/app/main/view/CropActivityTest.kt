/*
 * Checks the crop screen on a 200x100 picture, red on the left and blue on the right. Dragging the
 * frame's right edge to its middle saves only red. The type sheet switches between plain and
 * nine-grid crop, and nine-grid saves nine equal tiles. A path with no file still opens, but
 * saving fails with a toast. Saved pictures are read back from media-scanner broadcasts, so the
 * tests need no file listing.
 */
package com.app.main.view

import android.content.Intent
import android.graphics.BitmapFactory
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.dialog.SaveSuccessDialog
import com.app.adapter.SelectableItemAdapter
import com.bramerel.main.camera.dialog.CropTypeDialog
import com.bs.camera.fudge.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowBitmapFactory
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.awt.image.BufferedImage
import java.io.File
import java.nio.file.Files
import javax.imageio.ImageIO

@RunWith(RobolectricTestRunner::class)
class CropActivityTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * The colours are 0xRRGGBB without alpha, which is what setRGB takes on a TYPE_INT_RGB image.
     */
    private val red = 0xE53935
    private val blue = 0x1E88E5

    /** A 200x100 PNG, left half red, right half blue. */
    private fun picture(): String {
        val image = BufferedImage(200, 100, BufferedImage.TYPE_INT_RGB)
        for (y in 0 until 100) for (x in 0 until 200) image.setRGB(x, y, if (x < 100) red else blue)
        // Each call writes to a new temp directory, so no two tests share a file.
        val file = File(Files.createTempDirectory("crop").toFile(), "photo.png")
        ImageIO.write(image, "png", file)
        return file.path
    }

    private fun start(path: String = picture()): CropActivity {
        val intent = Intent(app, CropActivity::class.java).putExtra("crop_type", 1).putExtra("imageUri", path)
        val activity = Robolectric.buildActivity(CropActivity::class.java, intent).setup().get()
        // Idles the main looper after setup, so work posted during startup has run before the
        // tests read the crop frame's bounds.
        shadowOf(Looper.getMainLooper()).idle()
        return activity
    }

    private fun touch(view: View, action: Int, x: Int, y: Int) {
        // Uses the same timestamp for down time and event time and meta state 0; x and y are in
        // the crop view's own coordinates.
        val now = SystemClock.uptimeMillis()
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x.toFloat(), y.toFloat(), 0))
    }

    /** The pictures the screen handed to the media scanner, in order. */
    private fun saved() = shadowOf(app).broadcastIntents
        .filter { it.action == Intent.ACTION_MEDIA_SCANNER_SCAN_FILE }
        .map { BitmapFactory.decodeFile(it.data!!.path) }

    private fun near(color: Int, expected: Int) =
        listOf(16, 8, 0).all { s -> Math.abs((color shr s and 255) - (expected shr s and 255)) < 24 }

    @Test
    fun draggingTheRightEdgeCropsTheLeftHalfAndSavesIt() {
        val activity = start()
        val crop = activity.findViewById<ImageCropView>(R.id.crop_view)
        // The midpoints and the height are taken from the frame before the drag changes it.
        val middleY = (crop.cropTop + crop.cropBottom) / 2
        val middleX = (crop.cropLeft + crop.cropRight) / 2
        val height = crop.cropBottom - crop.cropTop
        // Pressing on the right edge at mid-height grabs that edge, and moving to the middle must
        // leave cropRight exactly at middleX.
        touch(crop, MotionEvent.ACTION_DOWN, crop.cropRight, middleY)
        touch(crop, MotionEvent.ACTION_MOVE, middleX, middleY)
        touch(crop, MotionEvent.ACTION_UP, middleX, middleY)
        assertEquals(middleX, crop.cropRight)

        activity.findViewById<View>(R.id.iv_button_save).performClick()
        val picture = saved().single()
        // The saved width must equal middleX minus imageLeft, so the test expects the frame to
        // start at the image's left edge with one view pixel per saved pixel.
        assertEquals(middleX - crop.imageLeft, picture.width)
        assertEquals(height, picture.height)
        // Pixels inset 2 from the top-left and 3 from the bottom-right must both be red, so the
        // whole saved picture comes from the left half.
        assertTrue(near(picture.getPixel(2, 2), red) && near(picture.getPixel(picture.width - 3, picture.height - 3), red))

        val done = ShadowDialog.getLatestDialog() as SaveSuccessDialog
        done.findViewById<View>(R.id.tv_successfully_saved_sure).performClick()
        assertTrue(activity.isFinishing)
        assertFalse(done.isShowing)
    }

    @Test
    fun theCropTypeSheetSwitchesToNineGridWhichSavesNineTiles() {
        val activity = start()
        val title = activity.findViewById<TextView>(R.id.tv_title)
        val crop = activity.findViewById<ImageCropView>(R.id.crop_view)
        assertEquals("裁剪", title.text.toString())

        activity.findViewById<View>(R.id.tv_crop_type).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val sheet = ShadowDialog.getLatestDialog() as CropTypeDialog
        val tiles = sheet.findViewById<RecyclerView>(R.id.recycler_view)!!
        val adapter = tiles.adapter as SelectableItemAdapter
        assertEquals(listOf("裁剪", "九宫格裁剪"), adapter.data.map { it.title })
        // Plain crop is selected when the sheet opens, matching the "裁剪" title.
        assertEquals(listOf(true, false), adapter.data.map { it.select })

        tiles.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        assertEquals("九宫格裁剪", title.text.toString())
        assertEquals(9, crop.cropType)
        // Choosing nine-grid sets cropType 9, retitles the screen and moves the selection to the
        // second item.
        assertEquals(listOf(false, true), adapter.data.map { it.select })

        // Closing with iv_off returns to plain crop, cropType 1, and leaves neither item selected
        // instead of reselecting the first.
        sheet.findViewById<View>(R.id.iv_off)!!.performClick()
        assertEquals("裁剪", title.text.toString())
        assertEquals(1, crop.cropType)
        assertEquals(listOf(false, false), adapter.data.map { it.select })
        shadowOf(Looper.getMainLooper()).idle()

        tiles.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        // iv_off_down closes the sheet but keeps the nine-grid choice made just before, so the
        // save below produces tiles.
        sheet.findViewById<View>(R.id.iv_off_down)!!.performClick()
        assertFalse(sheet.isShowing)

        // Integer thirds of the frame: a 300-wide frame gives 100-wide tiles, and so does a
        // 301-wide one.
        val tileWidth = (crop.cropRight - crop.cropLeft) / 3
        val tileHeight = (crop.cropBottom - crop.cropTop) / 3
        activity.findViewById<View>(R.id.iv_button_save).performClick()
        val pictures = saved()
        assertEquals(9, pictures.size)
        assertTrue(pictures.all { it.width == tileWidth && it.height == tileHeight })
        // The first tile must be red and the last blue, so the tiles come out starting at the left
        // side of the frame and ending at the right.
        assertTrue(near(pictures[0].getPixel(tileWidth / 2, tileHeight / 2), red))
        assertTrue(near(pictures[8].getPixel(tileWidth / 2, tileHeight / 2), blue))
        assertTrue(ShadowDialog.getLatestDialog() is SaveSuccessDialog)
    }

    @Test
    fun aPictureThatWontDecodeOpensAndItsCropFailsWithANotice() {
        // With invalid data disallowed, Robolectric's BitmapFactory returns null for a missing
        // file instead of a placeholder bitmap.
        ShadowBitmapFactory.setAllowInvalidImageData(false) // as on a device: no file, no bitmap
        // The path points into a fresh directory where no file is ever written, yet the screen
        // must still open.
        val activity = start(File(Files.createTempDirectory("crop").toFile(), "gone.png").path)
        activity.findViewById<View>(R.id.iv_button_save).performClick()
        assertEquals("裁剪失败了", ShadowToast.getTextOfLatestToast())
        // No scan broadcast means nothing was saved.
        assertTrue(saved().isEmpty())
    }
}
