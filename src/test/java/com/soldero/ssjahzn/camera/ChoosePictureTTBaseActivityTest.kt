/*
 * Drives the multi-picture chooser under Robolectric against a GalleryProvider registered as the
 * MediaStore authority, tapping grid rows and buttons through the tap, tapRow and idle helpers.
 * Each test adds its JPEGs to the gallery before start(), because the activity is built and laid
 * out inside start(). The tests cover the order of the checked strip and the hand-off to the
 * puzzle screen, the two-to-six picture limit, removing a picture from the strip, keeping a tick
 * across stop and restart, and refusing a picture over 3000 pixels tall.
 */
package com.soldero.ssjahzn.camera

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bs.camera.fudge.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowEnvironment
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class ChoosePictureTTBaseActivityTest {
    private val app = RuntimeEnvironment.getApplication()
    private lateinit var gallery: GalleryProvider

    @Before
    fun setUp() {
        // Registration under MediaStore.AUTHORITY routes the activity's gallery queries to this
        // provider, which answers with its paths list in the order they were added.
        gallery = GalleryProvider.register()
        // External storage and all-files access are both set up here, before any test builds the
        // activity.
        ShadowEnvironment.addExternalDir("storage")
        shadowOf(app).grantPermissions(Manifest.permission.MANAGE_EXTERNAL_STORAGE)
    }

    private fun start() = Robolectric.buildActivity(ChoosePictureTTBaseActivity::class.java).setup().get()

    private val ChoosePictureTTBaseActivity.grid get() = findViewById<RecyclerView>(R.id.choose_picture_recycler_list)

    /**
     * Reads the selected-count label as text, so assertions compare it against strings such as
     * "2".
     */
    private fun ChoosePictureTTBaseActivity.count() = findViewById<TextView>(R.id.choose_picture_selected_quantity).text.toString()

    @Test
    fun twoPicturesGoToThePuzzleAndASavedPuzzleClosesTheScreen() {
        val first = gallery.addPicture("first.jpg")
        val second = gallery.addPicture("second.jpg")
        val chooser = start()
        // With first and then second added, tapping rows 0 and 1 leaves the strip as [second,
        // first], which is also the order the puzzle intent carries.
        chooser.grid.tapRow(0, R.id.iv_item)
        chooser.grid.tapRow(1, R.id.iv_item)
        assertEquals(listOf(second, first), chooser.checkedAdapter.data)
        assertEquals("2", chooser.count())

        chooser.tap(R.id.choose_picture_start_puzzle)
        // Nothing starts at the moment of the tap. The puzzle screen starts only after the main
        // looper advances 1200 ms, so idle(1200) must come before reading the started activity.
        assertNull(shadowOf(chooser).nextStartedActivity)
        idle(1200)
        val puzzle = shadowOf(chooser).nextStartedActivityForResult
        assertEquals(PuzzleSaveActivity::class.java.name, puzzle.intent.component!!.className)
        assertEquals(listOf(second, first), puzzle.intent.getStringArrayListExtra("imageUriList"))

        // Sending RESULT_OK back for the puzzle intent makes the chooser finish itself.
        shadowOf(chooser).receiveResult(puzzle.intent, Activity.RESULT_OK, null)
        assertTrue(chooser.isFinishing)
    }

    @Test
    fun thePuzzleTakesTwoToSixPictures() {
        // Seven pictures is one more than the maximum of six, so tapping every row crosses the
        // upper limit.
        val paths = (1..7).map { gallery.addPicture("p$it.jpg") }
        val one = start()
        one.grid.tapRow(0, R.id.iv_item)
        one.tap(R.id.choose_picture_start_puzzle)
        // A single picture is below the minimum of two, so the start button only shows a toast.
        assertEquals("请选择至少2张图片", ShadowToast.getTextOfLatestToast())

        val seven = start()
        paths.indices.forEach { seven.grid.tapRow(it, R.id.iv_item) }
        seven.tap(R.id.choose_picture_start_puzzle)
        assertEquals("图片不能超过6张", ShadowToast.getTextOfLatestToast())
        // The same 1200 ms that launched the puzzle in the successful case passes here, and
        // neither screen starts anything.
        idle(1200)
        assertNull(shadowOf(one).nextStartedActivity)
        assertNull(shadowOf(seven).nextStartedActivity)
    }

    @Test
    fun aPictureLeavesTheStripByItsDeleteButtonOrASecondTap() {
        val first = gallery.addPicture("first.jpg")
        val second = gallery.addPicture("second.jpg")
        val chooser = start()
        chooser.grid.tapRow(0, R.id.iv_item)
        chooser.grid.tapRow(1, R.id.iv_item)
        // The delete button on strip row 0 removes second, the head of the strip, leaving [first].
        // Grid row 0, which holds second, is unticked.
        chooser.findViewById<RecyclerView>(R.id.choose_picture_recycler_checked).tapRow(0, R.id.iv_delete)
        assertEquals(listOf(first), chooser.selectedUrls)
        assertFalse(chooser.pictureAdapter!!.data[0].isChecked)
        assertEquals("1", chooser.count())

        // A second tap on grid row 1, which holds first, unticks it and empties the strip.
        chooser.grid.tapRow(1, R.id.iv_item)
        assertEquals(emptyList<String>(), chooser.checkedAdapter.data)
        assertEquals("0", chooser.count())
    }

    @Test
    fun aPictureChosenBeforeLeavingIsStillTickedOnReturn() {
        gallery.addPicture("first.jpg")
        gallery.addPicture("second.jpg")
        val controller = Robolectric.buildActivity(ChoosePictureTTBaseActivity::class.java).setup()
        val chooser = controller.get()
        chooser.grid.tapRow(1, R.id.iv_item)
        // Moves the same activity instance through pause, stop, restart, start and resume. The
        // tick on row 1 must survive, and a further tap still toggles it off.
        controller.pause().stop().restart().start().resume()
        assertTrue(chooser.pictureAdapter!!.data[1].isChecked)
        chooser.grid.tapRow(1, R.id.iv_item)
        assertEquals(emptyList<String>(), chooser.selectedUrls)
        assertEquals("0", chooser.count())
    }

    @Test
    fun aPictureTallerThan3000PixelsIsNotTaken() {
        // A height of 3001 is one pixel over the 3000-pixel limit, so the tap only toasts and
        // leaves nothing selected or ticked.
        gallery.addPicture("tall.jpg", width = 10, height = 3001)
        val chooser = start()
        chooser.grid.tapRow(0, R.id.iv_item)
        assertEquals("该图片过大，请选择其他图片", ShadowToast.getTextOfLatestToast())
        assertEquals(emptyList<String>(), chooser.selectedUrls)
        assertFalse(chooser.pictureAdapter!!.data[0].isChecked)
    }
}
