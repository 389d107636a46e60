/*
 * Checks which URL the agreement screen loads into its WebView. The "url" extra is either a
 * CacheStore key or a URL, and "type" picks how it is resolved. Type 0 fetches the list again from
 * the local server. Type 1 uses the cached value of a key, or else the string itself, and an empty
 * URL loads the error page.
 */
package com.braratra.ui

import android.content.Intent
import android.os.Looper
import android.webkit.WebView
import app.core.util.CacheStore
import com.bs.camera.fudge.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubs.server.LocalServers

@RunWith(RobolectricTestRunner::class)
class AgreementActivityTest {

    private fun open(url: String, type: Int): WebView {
        val intent = Intent(RuntimeEnvironment.getApplication(), AgreementActivity::class.java)
            .putExtra("url", url).putExtra("title", "协议").putExtra("type", type)
        return Robolectric.buildActivity(AgreementActivity::class.java, intent).setup().get().findViewById(R.id.webView)
    }

    @Test
    fun typeZeroRefetchesTheListAndLoadsTheUrlOfTheKey() {
        val host = LocalServers.start()
        // A stale cached URL is stored first, and type 0 must ignore it and load the freshly
        // fetched one.
        CacheStore.put("user_agreement", "https://stale.example/user.html")
        val webView = open("user_agreement", 0)
        val end = System.currentTimeMillis() + 10_000
        // Runs queued main-thread work and sleeps 20 ms per pass, for up to 10 s, until the
        // WebView has loaded something.
        while (shadowOf(webView).lastLoadedUrl == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        assertEquals("$host/h5/user.html", shadowOf(webView).lastLoadedUrl)
    }

    @Test
    fun typeOneLoadsTheCachedUrlOfAKeyOrTheUrlItself() {
        CacheStore.put("privacy_agreement", "https://h5.example/privacy.html")
        assertEquals("https://h5.example/privacy.html", shadowOf(open("privacy_agreement", 1)).lastLoadedUrl)
        // A key found in CacheStore loads its cached URL; any other string is loaded as given.
        assertEquals("https://beian.example/query", shadowOf(open("https://beian.example/query", 1)).lastLoadedUrl)
    }

    @Test
    fun emptyUrlShowsTheErrorPage() {
        assertEquals("https://error/", shadowOf(open("", 1)).lastLoadedUrl)
    }
}
