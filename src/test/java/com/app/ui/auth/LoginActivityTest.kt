/*
 * Checks the SMS login screen against a local backend that is reset before each test. One test
 * goes from settings into login, gets a code, ticks the agreement and submits. It expects result
 * 200, stored login data and a token the backend issued, and settings then shows a masked phone.
 * The others cover renewal of an expired token, the checks on the phone number and the agreement
 * tick, and when submit is enabled.
 */
package com.app.ui.auth

import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import app.core.util.MmkvUtils
import com.bs.camera.fudge.R
import com.soldero.ssjahzn.camera.waitFor
import com.camera.main.setting.SettingsActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import stubs.server.AppBackend
import stubs.server.LocalServers

@RunWith(RobolectricTestRunner::class)
class LoginActivityTest {
    /**
     * Eleven digits; the tests also use a ten-digit number and an eleven-digit one starting 12,
     * and both are rejected.
     */
    private val phone = "13812345678"

    @Before
    fun setUp() {
        LocalServers.start()
        AppBackend.reset()
    }

    private fun LoginActivity.text(id: Int, value: String) = findViewById<EditText>(id).setText(value)

    /** Asks the stand-in for a code for [phone] through the screen and types it in. */
    private fun LoginActivity.enterCode() {
        text(R.id.et_phone, phone)
        findViewById<View>(R.id.tv_get_sms).performClick()
        // The code is read from AppBackend only after it has been issued, with waitFor bounding
        // the wait.
        waitFor(10) { AppBackend.smsCode(phone) != null }
        text(R.id.et_sms, AppBackend.smsCode(phone)!!)
    }

    @Test
    fun logsInWithTheIssuedCodeAndSettingsShowsTheMaskedPhone() {
        val settings = Robolectric.buildActivity(SettingsActivity::class.java).setup().get()
        settings.findViewById<View>(R.id.im_photo).performClick()
        val request = shadowOf(settings).nextStartedActivityForResult
        assertEquals(LoginActivity::class.java.name, request.intent.component!!.className)
        // Settings opens login for a result with request code 100 and later receives result 200.
        assertEquals(100, request.requestCode)

        val login = Robolectric.buildActivity(LoginActivity::class.java, request.intent).setup().get()
        login.enterCode()
        login.findViewById<View>(R.id.iv_select_agree).performClick()
        login.findViewById<View>(R.id.tv_btn).performClick()
        // Login finishes only after the server answers, so the test waits on isFinishing.
        waitFor(10) { login.isFinishing }

        assertEquals(200, shadowOf(login).resultCode)
        assertTrue(MmkvUtils.getBoolean("is_login"))
        assertEquals(phone, MmkvUtils.getString("login_phone"))
        assertTrue(AppBackend.isIssued(MmkvUtils.getString("login_token")))
        assertNull("the code is used up", AppBackend.smsCode(phone))

        // Passing the 200 result back makes settings show the stored phone masked: the first three
        // and last four digits kept, the middle four as asterisks.
        shadowOf(settings).receiveResult(request.intent, 200, null)
        assertEquals("138****5678", settings.findViewById<TextView>(R.id.tv_phone).text.toString())
        assertEquals(View.VISIBLE, settings.findViewById<View>(R.id.tv_logout).visibility)
    }

    @Test
    fun anExpiredTokenIsRenewedAndTheLoginRetried() {
        // A token stored before launch must be replaced by one the backend issued, and the login
        // must still succeed.
        MmkvUtils.put("login_token", "expired")
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        login.enterCode()
        login.findViewById<View>(R.id.iv_select_agree).performClick()
        login.findViewById<View>(R.id.tv_btn).performClick()
        waitFor(10) { login.isFinishing }

        assertEquals(200, shadowOf(login).resultCode)
        assertNotEquals("expired", MmkvUtils.getString("login_token"))
        assertTrue(AppBackend.isIssued(MmkvUtils.getString("login_token")))
    }

    @Test
    fun loginWaitsForTheAgreementTickAndSmsForAValidPhone() {
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        login.text(R.id.et_phone, "1381234567")
        login.findViewById<View>(R.id.tv_get_sms).performClick()
        assertEquals("请输入正确的手机号码", ShadowToast.getTextOfLatestToast())

        login.text(R.id.et_phone, phone)
        login.text(R.id.et_sms, "1234")
        login.findViewById<View>(R.id.tv_btn).performClick()
        // Idles the main looper before reading the latest toast.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("登录需要同意用户协议", ShadowToast.getTextOfLatestToast())
        assertFalse(login.isFinishing)
        // Without the agreement tick, login stops before any token is asked for, so none is
        // stored.
        assertNull("no token was asked for", MmkvUtils.getString("login_token"))
    }

    @Test
    fun submitIsEnabledOnlyForAValidPhoneAndAFourDigitCode() {
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        val submit = login.findViewById<View>(R.id.tv_btn)
        login.text(R.id.et_phone, phone)
        // Submit state is read right after each setText, so it must update on the text change
        // itself; three digits keep submit disabled and four enable it.
        login.text(R.id.et_sms, "123")
        assertFalse(submit.isEnabled)
        login.text(R.id.et_sms, "1234")
        assertTrue(submit.isEnabled)
        // Eleven digits are not enough on their own; a number starting with 12 disables submit
        // again.
        login.text(R.id.et_phone, "12345678901")
        assertFalse(submit.isEnabled)
    }
}
