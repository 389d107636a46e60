package app.dialog.logout

import android.os.Looper
import android.view.View
import android.widget.TextView
import app.core.util.MmkvUtils
import com.bs.camera.fudge.R
import com.camera.main.setting.SettingsActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.time.Duration

/** Account cancellation from Settings: the warning (type 0), then the final confirmation (type 1). */
@RunWith(RobolectricTestRunner::class)
class LogoutDialogTest {

    private fun shown(): LogoutDialog {
        shadowOf(Looper.getMainLooper()).idle()
        return ShadowDialog.getLatestDialog() as LogoutDialog
    }

    private fun LogoutDialog.text(id: Int) = findViewById<TextView>(id).text.toString()

    @Test
    fun warningThenConfirmationLogsOutAndClosesTheAppAfterThreeSeconds() {
        MmkvUtils.put("is_login", true)
        MmkvUtils.put("login_phone", "13812345678")
        val settings = Robolectric.buildActivity(SettingsActivity::class.java).setup().get()

        settings.findViewById<View>(R.id.rl_delete).performClick()
        val warning = shown()
        assertEquals("注销提示", warning.text(R.id.tv_title))
        assertEquals("注销", warning.text(R.id.tv_sure))

        warning.findViewById<View>(R.id.tv_sure).performClick()
        val confirm = shown()
        assertFalse(warning.isShowing)
        assertNotSame(warning, confirm)
        assertEquals("确认注销", confirm.text(R.id.tv_title))
        assertTrue(confirm.text(R.id.tv_content).contains("彻底删除你的相关信息"))

        confirm.findViewById<View>(R.id.tv_sure).performClick()
        assertFalse(confirm.isShowing)
        assertEquals("已注销，3s后将自动退出应用", ShadowToast.getTextOfLatestToast())
        assertTrue(MmkvUtils.getBoolean("is_login"))

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        assertFalse(MmkvUtils.getBoolean("is_login"))
        assertEquals("", MmkvUtils.getString("login_phone"))
        assertTrue(settings.isFinishing)
    }

    @Test
    fun cancelOnTheWarningChangesNothing() {
        MmkvUtils.put("is_login", true)
        val settings = Robolectric.buildActivity(SettingsActivity::class.java).setup().get()
        settings.findViewById<View>(R.id.rl_delete).performClick()
        val warning = shown()

        warning.findViewById<View>(R.id.tv_cancel).performClick()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4))
        assertFalse(warning.isShowing)
        assertEquals(warning, ShadowDialog.getLatestDialog())
        assertTrue(MmkvUtils.getBoolean("is_login"))
        assertFalse(settings.isFinishing)
    }
}
