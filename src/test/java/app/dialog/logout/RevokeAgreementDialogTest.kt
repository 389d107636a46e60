/*
 * Checks that cancelling RevokeAgreementDialog, opened from Settings' rl_delete_user row, leaves
 * consent in place. After the cancel and four seconds of looper time, no toast may have appeared.
 * AgreementPreferences must still report agreement, and Settings must still be running.
 */
package app.dialog.logout

import android.os.Looper
import android.view.View
import app.prefs.AgreementPreferences
import com.bs.camera.fudge.R
import com.camera.main.setting.SettingsActivity
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.time.Duration

/** Withdrawing consent from Settings. */
@RunWith(RobolectricTestRunner::class)
class RevokeAgreementDialogTest {

    private fun open(): Pair<SettingsActivity, RevokeAgreementDialog> {
        // Consent is set to true first, so a revoke that ran by mistake would show in the final
        // isAgreed check.
        AgreementPreferences.setAgreed(true)
        val settings = Robolectric.buildActivity(SettingsActivity::class.java).setup().get()
        settings.findViewById<View>(R.id.rl_delete_user).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        return settings to ShadowDialog.getLatestDialog() as RevokeAgreementDialog
    }

    @Test
    fun cancelKeepsConsent() {
        val (settings, dialog) = open()
        dialog.findViewById<View>(R.id.tv_cancel).performClick()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4))
        assertFalse(dialog.isShowing)
        assertNull(ShadowToast.getTextOfLatestToast())
        assertTrue(AgreementPreferences.isAgreed())
        assertFalse(settings.isFinishing)
    }
}
