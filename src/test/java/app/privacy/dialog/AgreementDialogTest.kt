/*
 * Checks the agreement dialog shown when SplashActivity starts. Its text must hold exactly two
 * clickable links, privacy first. Each click must open AgreementActivity with that link's key in
 * the url extra and type 1.
 */
package app.privacy.dialog

import android.text.Spanned
import android.text.style.ClickableSpan
import android.widget.TextView
import com.braratra.ui.AgreementActivity
import com.bs.camera.fudge.R
import com.camera.ui.splash.SplashActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import stubs.server.LocalServers

@RunWith(RobolectricTestRunner::class)
class AgreementDialogTest {

    @Test
    fun linksOpenTheAgreementPageWithTheirKey() {
        LocalServers.start()
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        val textView = ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.tv_agreement)
        val text = textView.text as Spanned
        // Sorted by start offset, so the pairing below follows reading order.
        val links = text.getSpans(0, text.length, ClickableSpan::class.java).sortedBy { text.getSpanStart(it) }

        // zip stops at the shorter list, so the size check after the loop is what catches a
        // missing or extra link.
        for ((link, expected) in links.zip(listOf("《隐私政策》" to "privacy_agreement", "《用户服务协议》" to "user_agreement"))) {
            assertEquals(expected.first, text.substring(text.getSpanStart(link), text.getSpanEnd(link)))
            link.onClick(textView)
            // nextStartedActivity also takes the intent off Robolectric's queue, so each click is
            // checked against its own intent.
            val intent = shadowOf(splash).nextStartedActivity
            assertEquals(AgreementActivity::class.java.name, intent.component!!.className)
            assertEquals(expected.second, intent.getStringExtra("url"))
            assertEquals(1, intent.getIntExtra("type", 0))
        }
        assertEquals(2, links.size)
    }
}
