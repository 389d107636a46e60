/*
 * Exercises the rows of SettingsActivity through Robolectric: navigation to the About and Feedback
 * screens and to the agreement pages, the personalised-recommendation switch, the version check
 * against the stub backend, and three ways of leaving an account. Login state lives in MmkvUtils
 * keys and consent in AgreementPreferences. The helpers set both before the screen opens, because
 * the phone row is filled in when the activity is created. Cancelling the account and revoking
 * consent both clear login and consent and then finish the activity about three seconds later,
 * while logout clears only the login.
 */
package com.camera.main.setting

import android.os.Looper
import android.view.View
import android.widget.CheckBox
import android.widget.TextView
import app.core.util.MmkvUtils
import app.dialog.logout.UpdateDialog
import app.dialog.logout.RevokeAgreementDialog
import app.dialog.logout.LogoutDialog
import app.prefs.AgreementPreferences
import com.braratra.ui.AgreementActivity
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
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import stubs.server.AppBackend
import stubs.server.LocalServers
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class SettingsActivityTest {

    @Before
    fun setUp() {
        LocalServers.start()
        AppBackend.reset()
    }

    private fun open() = Robolectric.buildActivity(SettingsActivity::class.java).setup().get()

    /**
     * Idling after the click lets anything the handler posted run, such as dialogs, started
     * activities and work that is already due, before the test asserts.
     */
    private fun SettingsActivity.tap(id: Int) {
        findViewById<View>(id).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun rowsOpenTheirScreensAndAgreementsWithTheirKeys() {
        val settings = open()
        assertEquals("V 1.0.0", settings.findViewById<TextView>(R.id.tv_version).text.toString())
        settings.tap(R.id.rl_about)
        assertEquals(AboutActivity::class.java.name, shadowOf(settings).nextStartedActivity.component!!.className)
        settings.tap(R.id.rl_fb)
        assertEquals(FeedbackActivity::class.java.name, shadowOf(settings).nextStartedActivity.component!!.className)
        // Each agreement row starts AgreementActivity with the row's cache key as the url extra,
        // not a resolved address, and a type extra of 0; the getIntExtra default of -1 makes a
        // missing extra fail.
        for ((row, key) in listOf(R.id.rl_ys to "privacy_agreement", R.id.rl_xy to "user_agreement",
                R.id.rl_sdk to "sdk_list_agreement", R.id.rl_detailed to "detailed_list_agreement")) {
            settings.tap(row)
            val intent = shadowOf(settings).nextStartedActivity
            assertEquals(AgreementActivity::class.java.name, intent.component!!.className)
            assertEquals(key, intent.getStringExtra("url"))
            assertEquals(0, intent.getIntExtra("type", -1))
        }
        settings.tap(R.id.iv_back)
        assertTrue(settings.isFinishing)
    }

    @Test
    fun personalisedRecommendationSwitchIsStoredAndShownAgain() {
        val settings = open()
        // On a fresh store the switch starts unchecked. Tapping it saves the person_p flag, and a
        // second, newly built activity reads the flag back as checked.
        assertFalse(settings.findViewById<CheckBox>(R.id.cb_switch).isChecked)
        settings.tap(R.id.cb_switch)
        assertTrue(MmkvUtils.getBoolean("person_p"))
        assertTrue(open().findViewById<CheckBox>(R.id.cb_switch).isChecked)
    }

    @Test
    fun theInstalledVersionOnTheServerToastsUpToDate() {
        // The backend reports 1.0.0, the same as the installed version shown as V 1.0.0, so the
        // check ends in a toast and no UpdateDialog appears.
        AppBackend.setVersion("1.0.0", "当前版本", ByteArray(16))
        val settings = open()
        settings.tap(R.id.rl_update)
        waitFor(10) { ShadowToast.getTextOfLatestToast() != null }
        assertEquals("您已是最新版本", ShadowToast.getTextOfLatestToast())
        assertFalse(ShadowDialog.getLatestDialog() is UpdateDialog)
    }

    private fun loggedInAndAgreed() {
        MmkvUtils.put("is_login", true)
        MmkvUtils.put("login_token", "t")
        MmkvUtils.put("login_phone", "13812345678")
        AgreementPreferences.setAgreed(true)
    }

    /**
     * idleFor advances the main looper's clock. At 2900 ms the delayed exit has not run yet, and
     * after 200 ms more (3100 ms in total) it has; by then the login flag, the token and consent
     * must all be cleared.
     */
    private fun assertExitedAfterThreeSeconds(settings: SettingsActivity) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900))
        assertFalse(settings.isFinishing)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))
        assertTrue(settings.isFinishing)
        assertFalse(MmkvUtils.getBoolean("is_login"))
        assertEquals("", MmkvUtils.getString("login_token"))
        assertFalse(AgreementPreferences.isAgreed())
    }

    @Test
    fun cancellingTheAccountTakesTwoConfirmationsThenClearsLoginAndConsentAndExits() {
        loggedInAndAgreed()
        val settings = open()
        // The stored 13812345678 is shown masked as 138****5678, keeping the first three and the
        // last four digits.
        assertEquals("138****5678", settings.findViewById<TextView>(R.id.tv_phone).text.toString())
        settings.tap(R.id.rl_delete)
        // Cancellation shows LogoutDialog twice. The first has type 0, and confirming it brings up
        // one of type 1; only confirming the second clears the data.
        val first = ShadowDialog.getLatestDialog() as LogoutDialog
        assertEquals(0, first.type)
        first.findViewById<View>(R.id.tv_sure).performClick()
        val second = ShadowDialog.getLatestDialog() as LogoutDialog
        assertEquals(1, second.type)
        second.findViewById<View>(R.id.tv_sure).performClick()
        assertEquals("已注销，3s后将自动退出应用", ShadowToast.getTextOfLatestToast())
        assertExitedAfterThreeSeconds(settings)
    }

    @Test
    fun revokingConsentClearsLoginAndConsentAndExits() {
        loggedInAndAgreed()
        val settings = open()
        settings.tap(R.id.rl_delete_user)
        val dialog = ShadowDialog.getLatestDialog() as RevokeAgreementDialog
        dialog.findViewById<View>(R.id.tv_sure).performClick()
        assertEquals("已撤销协议，3s后将自动退出应用", ShadowToast.getTextOfLatestToast())
        assertExitedAfterThreeSeconds(settings)
    }

    @Test
    fun logoutClearsTheLoginAndShowsTheLoginPrompt() {
        loggedInAndAgreed()
        val settings = open()
        settings.tap(R.id.tv_logout)
        assertFalse(MmkvUtils.getBoolean("is_login"))
        assertEquals("点击头像登录", settings.findViewById<TextView>(R.id.tv_phone).text.toString())
        assertEquals(View.GONE, settings.findViewById<View>(R.id.tv_logout).visibility)
        // Unlike cancellation and revocation, logout leaves consent stored.
        assertTrue("consent stays", AgreementPreferences.isAgreed())
    }
}
