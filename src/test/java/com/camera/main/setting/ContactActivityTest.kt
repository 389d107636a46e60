/*
 * Checks in Robolectric that tapping the qqfz view of ContactActivity puts a fixed number on the
 * system clipboard and shows a confirmation toast.
 */
package com.camera.main.setting

import android.content.ClipboardManager
import android.content.Context
import android.view.View
import com.bs.camera.fudge.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class ContactActivityTest {

    @Test
    fun contactCopiesItsNumberToTheClipboard() {
        val contact = Robolectric.buildActivity(ContactActivity::class.java).setup().get()
        // performClick runs the click listener synchronously, so the clipboard and the latest
        // toast are read straight after it without idling the looper.
        contact.findViewById<View>(R.id.qqfz).performClick()
        val clipboard = contact.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        assertEquals("1234567890", clipboard.primaryClip!!.getItemAt(0).text.toString())
        assertEquals("复制成功", ShadowToast.getTextOfLatestToast())
    }
}
