/*
 * Drives DustbinEditDialog, ConfirmDialog and the dustbin list adapter in a Robolectric activity,
 * reading results back from DustbinRepository and MmkvUtils. The first test follows one dialog
 * through three openings. Blank text is ignored, and confirming saves an item and calls the
 * listener. Cancelling through QuitDialog keeps the text as a draft under dustbin_history, and the
 * next opening restores that draft and then uses it up. The saved items are then laid out in a
 * RecyclerView to check their order and dividers. The second test checks that the confirm dialog's
 * button runs its callback and closes the dialog.
 */
package app.dialog.dustbin

import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.core.util.MmkvUtils
import com.bs.camera.fudge.R
import com.soldero.discover.ItemListAdapter
import kotlinx.android.synthetic.main.dialog_dustbin_edit.edt_content
import kotlinx.android.synthetic.main.dialog_dustbin_edit.tv_cancel
import kotlinx.android.synthetic.main.dialog_dustbin_edit.tv_count
import kotlinx.android.synthetic.main.dialog_dustbin_edit.tv_sure
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class DustbinEditDialogTest {
    /**
     * Lazy, so the activity is built on first use inside the running test.
     */
    private val activity by lazy { Robolectric.buildActivity(FragmentActivity::class.java).setup().get() }
    /**
     * Counts onSubmit calls from every dialog opened by open() in one test; JUnit makes a new
     * instance per test, so it starts at 0.
     */
    private var agreed = 0

    /**
     * Runs all work queued on the main looper, so posted show and dismiss steps take effect before
     * the asserts.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun open(): DustbinEditDialog {
        val dialog = DustbinEditDialog(activity)
        dialog.setListener(object : DustbinEditDialog.OnSubmitListener {
            override fun onSubmit() {
                agreed++
            }
        })
        dialog.show()
        // Idles after show(), so anything show() posted to the main looper has run before the test
        // reads the dialog's views.
        idle()
        return dialog
    }

    @Test
    fun sureAddsTheTextFirstWithTheNextIdAndCancelKeepsADraft() {
        val first = open()
        first.tv_sure.performClick() // blank text: nothing happens
        assertTrue(first.isShowing)
        assertEquals(0, agreed)
        first.edt_content.setText("old shoes")
        // The counter shows length over the 1000 limit: "old shoes" is 9 characters, which gives
        // 9/1000.
        assertEquals("9/1000", first.tv_count.text.toString())
        first.tv_sure.performClick()
        assertFalse(first.isShowing)
        assertEquals(1, agreed)

        val second = open()
        // Confirming left no draft, so the second dialog opens with empty text.
        assertEquals("", second.edt_content.text.toString())
        second.edt_content.setText("a draft")
        second.tv_cancel.performClick()
        idle()
        // Cancelling with text in the box opens a QuitDialog as the latest dialog; its bt_quit
        // button closes the editor and keeps the text as a draft.
        val quit = ShadowDialog.getLatestDialog() as QuitDialog
        quit.findViewById<View>(R.id.bt_quit).performClick()
        idle()
        assertFalse(second.isShowing)
        assertEquals("a draft", MmkvUtils.getString("dustbin_history"))

        val third = open()
        assertEquals("a draft", third.edt_content.text.toString())
        // The restored draft also sets the counter: "a draft" is 7 characters, which gives 7/1000.
        assertEquals("7/1000", third.tv_count.text.toString())
        third.tv_sure.performClick()
        assertEquals("", MmkvUtils.getString("dustbin_history"))
        // Ids count up in the order items are confirmed, and loadItems returns the newest first,
        // so the draft, with id 2, comes before "old shoes", with id 1.
        assertEquals(listOf(2 to "a draft", 1 to "old shoes"), DustbinRepository.loadItems().map { it.itemId to it.content })

        // the dustbin list: newest first, no divider above the first row
        val list = RecyclerView(activity)
        list.layoutManager = LinearLayoutManager(activity)
        list.adapter = ItemListAdapter(activity).apply { setList(DustbinRepository.loadItems()) }
        // The list is never attached to a window, so it is measured and laid out by hand at
        // 1080x1920 to make the adapter create its rows.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 1920)
        val rows = (0 until list.childCount).map { list.getChildAt(it) }
        assertEquals(listOf("a draft", "old shoes"), rows.map { it.findViewById<TextView>(R.id.text).text.toString() })
        assertEquals(listOf(View.GONE, View.VISIBLE), rows.map { it.findViewById<View>(R.id.view_division).visibility })
    }

    @Test
    fun confirmDialogClearsTheDustbin() {
        // Seeds one item so that clearing has something to remove.
        DustbinRepository.addItem(BinItem(1, "x"))
        val confirm = ConfirmDialog(activity)
        confirm.callback = object : ConfirmDialog.ConfirmListener {
            // The dialog calls this when bt_quit is clicked; clearing the repository is what this
            // test plugs in.
            override fun onConfirm() = DustbinRepository.clearAll()
        }
        confirm.show()
        idle()
        // There is no idle before the asserts, so the click must dismiss the dialog and run the
        // callback at once.
        confirm.findViewById<View>(R.id.bt_quit).performClick()
        assertFalse(confirm.isShowing)
        assertTrue(DustbinRepository.loadItems().isEmpty())
    }
}
