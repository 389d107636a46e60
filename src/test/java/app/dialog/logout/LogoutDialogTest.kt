/*
 * Checks that cancelling the account-cancellation warning, opened from Settings' rl_delete row,
 * only closes it. Four seconds of looper time let any delayed step run. After that no other dialog
 * may have appeared, the is_login flag must still be set and Settings must not be finishing.
 */
package app.dialog.logout

import android.os.Looper
import android.view.View
import app.core.util.MmkvUtils
import com.bs.camera.fudge.R
import com.camera.main.setting.SettingsActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

/** Account cancellation from Settings: the warning (type 0), then the final confirmation (type 1). */
@RunWith(RobolectricTestRunner::class)
class LogoutDialogTest {

    /**
     * Runs pending main-looper work first, so a dialog shown by a posted step is the latest one;
     * the cast fails if a dialog of another type is on top.
     */
    private fun shown(): LogoutDialog {
        shadowOf(Looper.getMainLooper()).idle()
        return ShadowDialog.getLatestDialog() as LogoutDialog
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
