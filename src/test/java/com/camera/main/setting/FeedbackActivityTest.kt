/*
 * Drives FeedbackActivity against the local stub backend. Each test fills the idea and phone
 * fields, taps commit, and then reads what AppBackend stored and which toast appeared. The Intent
 * passed to open decides the mode: a plain launch gives the feedback form, while a jubao_type
 * extra of 11 gives the report form, with its own title and a preselected radio button. A failed
 * check must keep the screen open and send nothing, and a successful submission finishes the
 * activity.
 */
package com.camera.main.setting

import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.RadioButton
import android.widget.TextView
import com.bs.camera.fudge.R
import com.soldero.ssjahzn.camera.waitFor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import stubs.server.AppBackend
import stubs.server.LocalServers

@RunWith(RobolectricTestRunner::class)
class FeedbackActivityTest {

    /**
     * Each test starts the local servers and clears the backend's stored state, so
     * feedbacks().single() sees only the submission made in that test.
     */
    @Before
    fun setUp() {
        LocalServers.start()
        AppBackend.reset()
    }

    /**
     * Defaults to a plain launch intent; the report-form test passes one that carries the
     * jubao_type extra instead.
     */
    private fun open(intent: Intent = Intent(RuntimeEnvironment.getApplication(), FeedbackActivity::class.java)) =
        Robolectric.buildActivity(FeedbackActivity::class.java, intent).setup().get()

    /**
     * Both fields are set before the click because the commit handler reads them when it runs;
     * whether anything is sent depends on the checks in that handler.
     */
    private fun FeedbackActivity.submit(content: String, phone: String) {
        findViewById<EditText>(R.id.et_idea).setText(content)
        findViewById<EditText>(R.id.et_phone).setText(phone)
        findViewById<View>(R.id.tv_commit).performClick()
    }

    @Test
    fun submittedFeedbackIsStoredWithItsTypeAndTheServersMessageShown() {
        val screen = open()
        assertEquals("意见反馈", screen.findViewById<TextView>(R.id.tv_title).text.toString())
        screen.findViewById<RadioButton>(R.id.rb_gz).performClick()
        screen.submit("  保存后图片变暗  ", "13812345678")
        // The submission completes asynchronously, so the test waits until the activity is
        // finishing before it reads the backend; the stored content then shows the surrounding
        // spaces trimmed away.
        waitFor(10) { screen.isFinishing }

        val stored = AppBackend.feedbacks().single()
        assertEquals("保存后图片变暗", stored.content)
        assertEquals("13812345678", stored.contactInformation)
        // Checking rb_gz gives feedbackType 3, while the report form's preselected rb_ts gives 2
        // in the next test; the app source and version are sent along with every item.
        assertEquals(3, stored.feedbackType)
        assertEquals("rtxj", stored.appSource)
        assertEquals("1.0.0", stored.appVersion)
        assertEquals("提交成功，感谢您的反馈", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun theReportFormSendsTypeComplaint() {
        val screen = open(Intent(RuntimeEnvironment.getApplication(), FeedbackActivity::class.java).putExtra("jubao_type", 11))
        assertEquals("投诉举报", screen.findViewById<TextView>(R.id.tv_title).text.toString())
        assertTrue(screen.findViewById<RadioButton>(R.id.rb_ts).isChecked)
        screen.submit("有违规内容", "13912345678")
        waitFor(10) { screen.isFinishing }
        assertEquals(2, AppBackend.feedbacks().single().feedbackType)
    }

    @Test
    fun aWrongPhoneOrBlankTextIsNotSent() {
        val screen = open()
        // A ten-digit number fails the phone check first; the second call has a valid number but
        // whitespace-only content, which fails the empty-content check.
        screen.submit("内容", "1381234567")
        assertEquals("请输入正确的手机号码", ShadowToast.getTextOfLatestToast())
        screen.submit("   ", "13812345678")
        assertEquals("反馈内容或者联系人不能为空", ShadowToast.getTextOfLatestToast())
        // Draining the main looper runs anything the handler posted, so the isFinishing and
        // empty-store checks show that nothing was sent at all, not merely that it has not been
        // sent yet.
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(screen.isFinishing)
        assertTrue(AppBackend.feedbacks().isEmpty())
    }

    @Test
    fun contactServiceDialogCopiesTheNumberAndCloses() {
        val screen = open()
        screen.findViewById<View>(R.id.tv_lxkf).performClick()
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.isShowing)
        // tv_worker in the dialog copies the service number, and btn_yes dismisses the dialog.
        dialog.findViewById<View>(R.id.tv_worker).performClick()
        val clipboard = screen.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        assertEquals("123456789", clipboard.primaryClip!!.getItemAt(0).text.toString())
        dialog.findViewById<View>(R.id.btn_yes).performClick()
        assertFalse(dialog.isShowing)
    }
}
