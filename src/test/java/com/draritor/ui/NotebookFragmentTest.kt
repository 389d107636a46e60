/*
 * Tests the photo NotebookFragment hosted in a bare FragmentActivity, with its entries kept in
 * NotebookStore. Rows show a title and a date. An edit toggle reveals a tick box on each row, a
 * selection counter, select-all and delete, and deleting goes through a NotebookDeleteDialog. The
 * add button opens AddActivity, which gets a photo path from ImagePickerActivity through result
 * code 9001 and saves a new entry that the list then shows. The helpers click and then idle the
 * main looper, and they lay out the RecyclerView by hand so its row views exist for inspection.
 */
package com.draritor.ui

import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import camera.notebook.NotebookDeleteDialog
import camera.notebook.NotebookEntry
import camera.notebook.NotebookStore
import com.bs.camera.fudge.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** The photo notebook is a part of its own: here it is shown in a plain host activity. */
@RunWith(RobolectricTestRunner::class)
class NotebookFragmentTest {
    /**
     * Lazy, so the host is built on first use, after any store setup the test does first; JUnit
     * makes a new instance for each test, so each test gets its own host.
     */
    private val host by lazy { Robolectric.buildActivity(FragmentActivity::class.java).setup().get() }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun show() {
        // commitNow attaches the fragment to the content frame synchronously, and idle then runs
        // anything the fragment posted while loading.
        host.supportFragmentManager.beginTransaction().add(android.R.id.content, NotebookFragment()).commitNow()
        idle()
    }

    /**
     * root defaults to the host's decor view; dialogs and the editor activity have windows of
     * their own, so callers pass those decor views instead.
     */
    private fun tap(id: Int, root: View = host.window.decorView) {
        root.findViewById<View>(id).performClick()
        idle()
    }

    private fun text(id: Int) = host.findViewById<TextView>(id).text.toString()

    /**
     * The list is measured and laid out at 1080x1920 before its children are read, because without
     * that the RecyclerView has no child views to return; only the attached children are returned,
     * which covers these few entries.
     */
    private fun rows(): List<View> {
        val list = host.findViewById<RecyclerView>(R.id.recycler_notebook)
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 1920)
        return (0 until list.childCount).map { list.getChildAt(it) }
    }

    private fun title(row: View) = row.findViewById<TextView>(R.id.tv_title).text.toString()

    private fun storeTwo() {
        // Two entries with ids 1 and 2, saved in this order, which is also the order the list
        // shows them in.
        NotebookStore.saveNotebook(NotebookEntry(1, null, "Beach", "", "2024/5/3 12:05"))
        NotebookStore.saveNotebook(NotebookEntry(2, null, "Hill", "", "2024/6/1 08:00"))
    }

    private fun editModeWithTheFirstTicked() {
        storeTwo()
        show()
        tap(R.id.iv_notebook_edit)
        // Ticks the first row, Beach, which leaves Hill unticked.
        tap(R.id.iv_more, rows()[0])
    }

    @Test
    fun editModeTicksSelectsAllAndAsksForATickBeforeDeleting() {
        storeTwo()
        show()
        assertEquals(listOf("Beach", "Hill"), rows().map(::title))
        assertEquals("2024/5/3 12:05", rows()[0].findViewById<TextView>(R.id.tv_time).text.toString())
        // Outside edit mode the iv_more tick box is hidden. Edit mode shows it on every row and
        // switches the edit button's text to the cancel label.
        assertEquals(View.GONE, rows()[0].findViewById<View>(R.id.iv_more).visibility)

        tap(R.id.iv_notebook_edit)
        assertEquals(View.VISIBLE, host.findViewById<View>(R.id.ly_edit_funciton).visibility)
        assertEquals("取消", text(R.id.iv_notebook_edit))
        assertTrue(rows().all { it.findViewById<View>(R.id.iv_more).visibility == View.VISIBLE })

        // With nothing ticked, delete only shows a toast and opens no dialog.
        tap(R.id.tv_delete)
        assertEquals("请选择要删除的照相", ShadowToast.getTextOfLatestToast())
        assertEquals(null, ShadowDialog.getLatestDialog())

        tap(R.id.iv_more, rows()[1])
        assertEquals("已选1个", text(R.id.tv_selector_number))
        assertTrue(host.findViewById<View>(R.id.tv_delete).isEnabled)
        // Two drawables loaded from the same resource share a constant state, so this comparison
        // tells that the tick shows ic_tick_on.
        val ticked = rows()[1].findViewById<ImageView>(R.id.iv_more).drawable.constantState
        assertEquals(host.getDrawable(R.mipmap.ic_tick_on)!!.constantState, ticked)

        tap(R.id.iv_all_selector)
        assertEquals("已选2个", text(R.id.tv_selector_number))
        // Select-all only marks the entries; both the store and the list still hold two.
        assertEquals(listOf(2, 2), listOf(NotebookStore.loadNotebooks().size, rows().size))
    }

    @Test
    fun deleteRemovesTheTickedEntriesAndLeavesEditMode() {
        editModeWithTheFirstTicked()
        tap(R.id.tv_delete)
        val dialog = ShadowDialog.getLatestDialog() as NotebookDeleteDialog
        assertEquals("是否删除照相", dialog.findViewById<TextView>(R.id.tv_content).text.toString())
        // Confirming removes the ticked Beach from the store and the list and also leaves edit
        // mode.
        tap(R.id.notebook_delete_sure, dialog.window!!.decorView)

        assertEquals(listOf("Hill"), NotebookStore.loadNotebooks().map { it.title })
        assertEquals(listOf("Hill"), rows().map(::title))
        assertEquals(View.GONE, host.findViewById<View>(R.id.ly_edit_funciton).visibility)
        assertEquals("编辑", text(R.id.iv_notebook_edit))
    }

    @Test
    fun addOpensTheEditorWhoseSavedEntryIsListed() {
        show()
        assertEquals(View.GONE, host.findViewById<View>(R.id.iv_notebook_edit).visibility)
        // With an empty store the list shows a single placeholder row without iv_more, and the
        // edit button is hidden.
        assertTrue(rows().single().findViewById<View>(R.id.iv_more) == null) // the content_null view

        tap(R.id.iv_notebook_add)
        val intent = shadowOf(host).nextStartedActivity
        assertEquals(AddActivity::class.java.name, intent.component!!.className)
        val editor = Robolectric.buildActivity(AddActivity::class.java, intent).setup().get()
        editor.findViewById<EditText>(R.id.et_add_title).setText("Lake")
        tap(R.id.iv_add_photo, editor.window.decorView)
        val pick = shadowOf(editor).nextStartedActivityForResult
        assertEquals(ImagePickerActivity::class.java.name, pick.intent.component!!.className)
        // receiveResult delivers the picker's 9001 result straight to the editor, standing in for
        // a real pick.
        shadowOf(editor).receiveResult(pick.intent, 9001, Intent().putExtra("imageUri", "/sdcard/DCIM/lake.jpg"))
        tap(R.id.tv_add_save, editor.window.decorView)
        assertTrue(editor.isFinishing)

        val saved = NotebookStore.loadNotebooks().single()
        // The first id in an empty store is 1, and the picked path is stored as the content; the
        // date follows the y/M/d HH:mm shape of the seeded entries.
        assertEquals(1, saved.id)
        assertEquals("/sdcard/DCIM/lake.jpg", saved.content)
        assertTrue(saved.date!!.matches(Regex("""\d{4}/\d{1,2}/\d{1,2} \d{2}:\d{2}""")))
        assertEquals(listOf("Lake"), rows().map(::title))
        assertEquals(View.VISIBLE, host.findViewById<View>(R.id.iv_notebook_edit).visibility)
    }

    @Test
    fun anEntryOpenedInEditModeIsSavedWithoutItsTick() {
        editModeWithTheFirstTicked()
        // A ticked entry opened in edit mode and saved must not keep its tick. The saved row's box
        // is hidden, and after edit mode is entered again, ticking Hill counts just one selection.
        rows()[0].performClick()
        val editor = Robolectric.buildActivity(AddActivity::class.java, shadowOf(host).nextStartedActivity).setup().get()
        editor.findViewById<EditText>(R.id.et_add_title).setText("Lagoon")
        tap(R.id.tv_add_save, editor.window.decorView)

        val lagoon = rows().single { title(it) == "Lagoon" }
        assertEquals(View.GONE, lagoon.findViewById<View>(R.id.iv_more).visibility)
        tap(R.id.iv_notebook_edit)
        tap(R.id.iv_more, rows().single { title(it) == "Hill" })
        assertEquals("已选1个", text(R.id.tv_selector_number))
    }
}
