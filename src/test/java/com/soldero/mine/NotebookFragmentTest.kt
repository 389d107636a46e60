/*
 * Tests the text-note tab of HomeActivity from end to end. Notes stored through NoteStorage are
 * listed as cards, the add button and each card open AddNotebookActivity, and saving or deleting
 * there changes both storage and the list. Ids come from a counter kept under the notebook_id key
 * in MmkvUtils: an edited note keeps its id and a new note takes the next counter value. The save
 * button stays disabled until both fields have text, and a sticker chosen in NotebookPictureDialog
 * is stored as the note's type and drawn on its card.
 */
package com.soldero.mine

import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.core.util.MmkvUtils
import app.ui.notebook.notes.DeleteNoteDialog
import app.ui.notebook.notes.Note
import app.ui.notebook.notes.NoteStorage
import com.bs.camera.fudge.R
import com.soldero.main.HomeActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class NotebookFragmentTest {
    /**
     * Held as a lazy controller so a test can pause and resume the same activity instance; home
     * always returns that instance.
     */
    private val homeController: ActivityController<HomeActivity> by lazy {
        Robolectric.buildActivity(HomeActivity::class.java).setup()
    }
    private val home get() = homeController.get()

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun tap(root: View, id: Int) {
        root.findViewById<View>(id).performClick()
        idle()
    }

    private fun openNotesTab() = tap(home.window.decorView, R.id.tab_notebook)

    /**
     * The list is measured and laid out at a fixed 1080x1920 before its children are read, because
     * without that it has no child views to return.
     */
    private fun rows(list: RecyclerView): List<View> {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 1920)
        return (0 until list.childCount).map { list.getChildAt(it) }
    }

    private fun noteRows() = rows(home.findViewById(R.id.recycler_notebook))

    /**
     * Drawables loaded from the same resource share a constant state, so the comparison tells
     * which resource an ImageView shows.
     */
    private fun ImageView.shows(res: Int) = drawable.constantState == context.getDrawable(res)!!.constantState

    private fun text(row: View, id: Int) = row.findViewById<TextView>(id).text.toString()

    /** The editor that the last tap in the notes tab opened. */
    private fun openedEditor(): AddNotebookActivity {
        // Takes and removes the latest started intent, checks that it targets the editor, and
        // builds the editor from it so the extras the tab put in reach the editor.
        val intent = shadowOf(home).nextStartedActivity
        assertEquals(AddNotebookActivity::class.java.name, intent.component!!.className)
        return Robolectric.buildActivity(AddNotebookActivity::class.java, intent).setup().get()
    }

    private fun AddNotebookActivity.fill(title: String, content: String) {
        findViewById<EditText>(R.id.et_add_notebook_title).setText(title)
        findViewById<EditText>(R.id.et_add_notebook_content).setText(content)
    }

    @Test
    fun addedNoteIsListedAndStaysAfterTheTabRestarts() {
        openNotesTab()
        assertEquals(View.VISIBLE, home.findViewById<View>(R.id.ll_empty).visibility)
        assertEquals(View.GONE, home.findViewById<View>(R.id.recycler_notebook).visibility)

        tap(home.window.decorView, R.id.iv_notebook_add)
        val editor = openedEditor()
        assertEquals(View.GONE, editor.findViewById<View>(R.id.iv_add_notebook_delete).visibility)
        editor.fill("Shopping", "milk, bread")
        // Save becomes enabled once both the title and the content have text.
        assertTrue(editor.findViewById<View>(R.id.tv_add_notebook_save).isEnabled)
        tap(editor.window.decorView, R.id.tv_add_notebook_save)
        assertTrue(editor.isFinishing)
        // The first note in an empty store gets id 1.
        assertEquals(1, NoteStorage.loadNotes().single().id)
        // the "add" callback refreshed the tab at once
        assertEquals("Shopping", text(noteRows().single(), R.id.tv_item_notebook_title))

        // Leaving the tab and opening it again must still list the note with both its title and
        // its content.
        tap(home.window.decorView, R.id.tab_home)
        openNotesTab()
        val row = noteRows().single()
        assertEquals("Shopping", text(row, R.id.tv_item_notebook_title))
        assertEquals("milk, bread", text(row, R.id.tv_item_notebook_content))
        assertEquals(View.GONE, home.findViewById<View>(R.id.ll_empty).visibility)
    }

    @Test
    fun cardShowsMonthDayAndTwelveHourTime() {
        // The cards read the arrays as year, month, day, hour, then two more fields, and show
        // month/day on one line. The time line takes the hour in twelve-hour form with a morning
        // or afternoon marker and the last field as two-digit minutes: (12, 0, 5) gives afternoon
        // 12:05, (0, 0, 30) morning 12:30, and (21, 9, 7) afternoon 9:07.
        NoteStorage.saveNote(Note(1, intArrayOf(2024, 5, 3, 12, 0, 5), "Noon", "a"))
        NoteStorage.saveNote(Note(2, intArrayOf(2024, 11, 20, 0, 0, 30), "Night", "b"))
        NoteStorage.saveNote(Note(3, intArrayOf(2024, 1, 9, 21, 9, 7), "Evening", "c"))
        openNotesTab()
        val byTitle = noteRows().associateBy { text(it, R.id.tv_item_notebook_title) }
        assertEquals("5/3", text(byTitle.getValue("Noon"), R.id.tv_notebook_time))
        assertEquals("  下午12:05", text(byTitle.getValue("Noon"), R.id.tv_notebook_tshi))
        assertEquals("  上午12:30", text(byTitle.getValue("Night"), R.id.tv_notebook_tshi))
        assertEquals("  下午9:07", text(byTitle.getValue("Evening"), R.id.tv_notebook_tshi))
    }

    @Test
    fun editedNoteKeepsItsIdAndTheCounterDoesNotGoBack() {
        // The counter is set to 5, the highest stored id. Editing note 3 must keep id 3, place it
        // after note 5 in load order and leave the counter at 5, and the next new note then gets
        // 6.
        NoteStorage.saveNote(Note(3, intArrayOf(2024, 5, 3, 9, 9, 0), "Old", "body"))
        NoteStorage.saveNote(Note(5, intArrayOf(2024, 5, 4, 9, 9, 0), "Other", "text"))
        MmkvUtils.put("notebook_id", 5)
        openNotesTab()

        noteRows().first { text(it, R.id.tv_item_notebook_title) == "Old" }.performClick()
        idle()
        val editor = openedEditor()
        assertEquals("Old", editor.findViewById<EditText>(R.id.et_add_notebook_title).text.toString())
        assertEquals(View.VISIBLE, editor.findViewById<View>(R.id.iv_add_notebook_delete).visibility)
        editor.fill("New", "body")
        tap(editor.window.decorView, R.id.tv_add_notebook_save)
        assertEquals(listOf(5 to "Other", 3 to "New"), NoteStorage.loadNotes().map { it.id to it.title })
        assertEquals(5, MmkvUtils.getInt("notebook_id"))

        tap(home.window.decorView, R.id.iv_notebook_add)
        val second = openedEditor()
        second.fill("Fresh", "note")
        tap(second.window.decorView, R.id.tv_add_notebook_save)
        assertEquals(listOf(5, 3, 6), NoteStorage.loadNotes().map { it.id })
    }

    @Test
    fun deletingANoteRemovesItAndTheTabShowsEmptyOnReturn() {
        NoteStorage.saveNote(Note(1, intArrayOf(2024, 5, 3, 9, 9, 0), "Gone", "soon"))
        openNotesTab()
        noteRows().single().performClick()
        idle()
        val editor = openedEditor()
        tap(editor.window.decorView, R.id.iv_add_notebook_delete)
        val dialog = ShadowDialog.getLatestDialog() as DeleteNoteDialog
        tap(dialog.window!!.decorView, R.id.notebook_delete_sure)
        assertTrue(NoteStorage.loadNotes().isEmpty())
        assertTrue(editor.isFinishing)

        // Pausing and resuming the same activity makes the tab load again, so the empty view comes
        // back without reopening the tab.
        homeController.pause().resume()
        idle()
        assertEquals(View.VISIBLE, home.findViewById<View>(R.id.ll_empty).visibility)
        assertEquals(View.GONE, home.findViewById<View>(R.id.recycler_notebook).visibility)
    }

    @Test
    fun saveAsksForTitleThenContent() {
        openNotesTab()
        tap(home.window.decorView, R.id.iv_notebook_add)
        val intent = shadowOf(home).nextStartedActivity
        // Each case builds a fresh editor from the same intent. An empty title gives the title
        // toast first; with a title but no content the content toast follows, and in neither case
        // is anything saved or the editor finished.
        for ((title, toast) in listOf("" to "请编辑云签标题", "Title" to "请编辑云签内容")) {
            val editor = Robolectric.buildActivity(AddNotebookActivity::class.java, intent).setup().get()
            editor.fill(title, "")
            val save = editor.findViewById<View>(R.id.tv_add_notebook_save)
            assertFalse(save.isEnabled)
            // a disabled view ignores performClick; what is tested here is the check in its handler
            save.isEnabled = true
            tap(editor.window.decorView, R.id.tv_add_notebook_save)
            assertEquals(toast, ShadowToast.getTextOfLatestToast())
            assertFalse(editor.isFinishing)
        }
        assertTrue(NoteStorage.loadNotes().isEmpty())
    }

    @Test
    fun pictureDialogSetsTheStickerOfTheNote() {
        openNotesTab()
        tap(home.window.decorView, R.id.iv_notebook_add)
        val editor = openedEditor()
        tap(editor.window.decorView, R.id.iv_notebook_picture_add)
        // The dialog is a fragment added under this tag, so it is found through the editor's
        // fragment manager and not through ShadowDialog.
        val dialog = editor.supportFragmentManager.findFragmentByTag("notebookPictureDialog") as NotebookPictureDialog
        // Row 1 of the sticker list is the sun sticker. Picking it dismisses the dialog, which may
        // still be in the middle of being removed when checked.
        rows(dialog.requireView().findViewById(R.id.rv_sticker))[1].performClick()
        idle()
        assertTrue(dialog.isRemoving || !dialog.isAdded)
        val shown = editor.findViewById<ImageView>(R.id.iv_notebook_picture_show)
        assertEquals(View.VISIBLE, shown.visibility)
        assertEquals(View.GONE, editor.findViewById<View>(R.id.iv_notebook_picture_add).visibility)
        assertTrue(shown.shows(R.mipmap.ic_sticker_sun))

        editor.fill("Sunny", "day")
        tap(editor.window.decorView, R.id.tv_add_notebook_save)
        // The note's type carries the drawable resource id in value. Removing the sticker saves a
        // null type, and the card then falls back to ic_notebook_other.
        assertEquals(R.mipmap.ic_sticker_sun, NoteStorage.loadNotes().single().type!!.value)
        assertTrue(noteRows().single().findViewById<ImageView>(R.id.iv_notebook_type).shows(R.mipmap.ic_sticker_sun))

        noteRows().single().performClick()
        idle()
        val again = openedEditor()
        assertTrue(again.findViewById<ImageView>(R.id.iv_notebook_picture_show).shows(R.mipmap.ic_sticker_sun))
        tap(again.window.decorView, R.id.iv_notebook_picture_delete)
        assertEquals(View.GONE, again.findViewById<View>(R.id.iv_notebook_picture_show).visibility)
        assertEquals(View.VISIBLE, again.findViewById<View>(R.id.iv_notebook_picture_add).visibility)
        tap(again.window.decorView, R.id.tv_add_notebook_save)
        assertNull(NoteStorage.loadNotes().single().type)
        assertTrue(noteRows().single().findViewById<ImageView>(R.id.iv_notebook_type).shows(R.mipmap.ic_notebook_other))
    }
}
