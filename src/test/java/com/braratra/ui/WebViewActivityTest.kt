/*
 * Checks the generic WebView screen. It loads the "url" extra, shows the "title" extra, and
 * registers itself as the "android" JavaScript interface, whose goMain sets RESULT_OK and
 * finishes.
 */
package com.braratra.ui

import android.app.Activity
import android.content.Intent
import android.webkit.WebView
import android.widget.TextView
import com.bs.camera.fudge.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class WebViewActivityTest {

    @Test
    fun loadsPageWithTitleAndJsGoMainReturnsOk() {
        val intent = Intent(RuntimeEnvironment.getApplication(), WebViewActivity::class.java)
            .putExtra("url", "https://h5.example/event").putExtra("title", "活动")
        val activity = Robolectric.buildActivity(WebViewActivity::class.java, intent).setup().get()
        val webView = activity.findViewById<WebView>(R.id.webView)
        assertEquals("https://h5.example/event", shadowOf(webView).lastLoadedUrl)
        assertEquals("活动", activity.findViewById<TextView>(R.id.tv_title).text.toString())

        (shadowOf(webView).getJavascriptInterface("android") as WebViewActivity).goMain()
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        assertTrue(activity.isFinishing)
    }
}
