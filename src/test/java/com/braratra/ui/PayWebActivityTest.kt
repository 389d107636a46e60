package com.braratra.ui

import android.content.Intent
import android.webkit.WebView
import com.bs.camera.fudge.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PayWebActivityTest {

    @Test
    fun weixinPayUrlOpensExternalAppOtherUrlsStayInThePage() {
        val intent = Intent(RuntimeEnvironment.getApplication(), PayWebActivity::class.java)
            .putExtra("url", "https://pay.example/order").putExtra("title", "支付")
        val activity = Robolectric.buildActivity(PayWebActivity::class.java, intent).setup().get()
        val webView = activity.findViewById<WebView>(R.id.webView)
        assertEquals("https://pay.example/order", shadowOf(webView).lastLoadedUrl)

        val client = shadowOf(webView).webViewClient
        // Returning true means the WebView does not load this URL itself; it goes out as the data
        // of an ACTION_VIEW intent.
        assertTrue(client.shouldOverrideUrlLoading(webView, "weixin://wap/pay?prepayid=42"))
        val started = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, started.action)
        assertEquals("weixin://wap/pay?prepayid=42", started.dataString)

        // Ordinary URLs also return true, but they are loaded into the same WebView and start no
        // activity.
        assertTrue(client.shouldOverrideUrlLoading(webView, "https://pay.example/next"))
        assertEquals("https://pay.example/next", shadowOf(webView).lastLoadedUrl)
        assertNull(shadowOf(activity).nextStartedActivity)
    }
}
