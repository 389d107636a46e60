package com.braratra.ui

import android.annotation.SuppressLint
import android.content.pm.ActivityInfo
import android.content.pm.ApplicationInfo
import android.os.Build
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.webkit.CookieManager
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import app.core.util.ActivityStackManager
import app.core.util.CacheStore
import app.core.util.StatusBarHelper
import app.di.ApiClient
import com.bs.camera.fudge.R
import com.gyf.immersionbar.ImmersionBar
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class AgreementActivity : AppCompatActivity() {
    private val layoutId: Int
        get() = R.layout.activity_agreement

    private lateinit var chromeClient: WebChromeClient
    private lateinit var webViewClient: AgreementWebViewClient
    /**
     * Holds either one of the four agreement keys, resolved through CacheStore, or a plain URL to
     * load as is.
     */
    private var pageUrl: String? = null
    /**
     * A value of 0 always fetches the config before anything loads, whatever pageUrl holds.
     */
    private var agreementType = 0

    init {
        // Built at construction, but onReceivedTitle only looks up tv_title once a page reports
        // its title, which is after setContentView has run in onCreate.
        chromeClient = object : WebChromeClient() {
            override fun onReceivedTitle(view: WebView?, title: String?) {
                super.onReceivedTitle(view, title)
                findViewById<TextView>(R.id.tv_title).text = title
            }
        }
        webViewClient = AgreementWebViewClient()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(layoutId)

        // Lock to portrait mode
        try {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        } catch (ignored: Exception) {
        }

        // Paired with finishActivity in onDestroy.
        ActivityStackManager.getInstance().push(this)
        initStatusBar()
        initialize()
    }

    override fun onDestroy() {
        super.onDestroy()
        ActivityStackManager.getInstance().finishActivity(this)

        // Any exception thrown while the WebView is torn down is ignored, so onDestroy still
        // completes.
        try {
            findViewById<WebView>(R.id.webView).removeAllViews()
            findViewById<WebView>(R.id.webView).destroy()
        } catch (ignored: Exception) {
        }
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // Back closes the whole screen rather than stepping through WebView history, and the event
        // is still passed on to super.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish()
        }
        return super.onKeyDown(keyCode, event)
    }

    override fun onResume() {
        super.onResume()
        // resumeTimers acts on the JavaScript timers of every WebView in the process, not just
        // this one.
        findViewById<WebView>(R.id.webView).resumeTimers()
        findViewById<WebView>(R.id.webView).onResume()
    }

    private fun initStatusBar() {
        ImmersionBar.with(this)
            .statusBarDarkFont(true)
            .navigationBarColor(R.color.white)
            .init()
    }

    private fun initialize() {
        val bundle = intent.extras
        if (bundle != null) {
            readArguments(bundle)
        }
        loadPage()
    }

    @SuppressLint("JavascriptInterface")
    private fun setupWebSettings() {
        // Must run before any loadUrl call, because it attaches both clients and wipes the cache,
        // form data, history and cookies each time the screen opens.
        val webSettings: WebSettings = findViewById<WebView>(R.id.webView).getSettings()
        webSettings.javaScriptEnabled = true
        webSettings.domStorageEnabled = true
        findViewById<WebView>(R.id.webView).setWebViewClient(webViewClient)
        findViewById<WebView>(R.id.webView).setWebChromeClient(chromeClient)
        webSettings.javaScriptCanOpenWindowsAutomatically = true
        webSettings.setAppCacheEnabled(false)
        // Together with clearCache, this makes each visit fetch the agreement from the network
        // again.
        webSettings.cacheMode = WebSettings.LOAD_NO_CACHE
        findViewById<WebView>(R.id.webView).clearCache(true)
        findViewById<WebView>(R.id.webView).clearFormData()
        findViewById<WebView>(R.id.webView).clearHistory()

        // Passing a null callback means completion is not reported, and flush writes the cleared
        // cookie store to storage.
        CookieManager.getInstance().removeAllCookies(null)
        CookieManager.getInstance().flush()

        webSettings.setSupportZoom(true)
        webSettings.useWideViewPort = true
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN)
        webSettings.displayZoomControls = true
        webSettings.defaultFontSize = 12

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Remote debugging is switched on only when the app is built with the debuggable flag.
            WebView.setWebContentsDebuggingEnabled((applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE) != 0)
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            // Exposes this activity to page scripts under the name "android".
            findViewById<WebView>(R.id.webView).addJavascriptInterface(this, "android")
        }
    }

    private fun loadPage() {
        val rlTop = findViewById<RelativeLayout>(R.id.rl_top)
        StatusBarHelper.setTitleBar(this, rlTop)
        StatusBarHelper.setLightStatusBar(this, true)

        setupWebSettings()

        // For example, type 0 with url "privacy_agreement" fetches first and then loads the URL.
        // Type 1 with that key loads the cached URL straight away and only fetches when the cache
        // is empty.
        if (agreementType == 0) {
            getAgreementList()
        } else {
            when (pageUrl) {
                "user_agreement", "detailed_list_agreement", "privacy_agreement", "sdk_list_agreement" -> {
                    // Agreement keys resolve to a cached URL; fetch the list when nothing is cached yet
                    val cached = CacheStore.getString(pageUrl!!)
                    if (cached.isNullOrEmpty()) {
                        getAgreementList()
                    } else {
                        findViewById<WebView?>(R.id.webView)?.loadUrl(cached)
                    }
                }
                else -> {
                    // An empty or missing url loads the fixed error address instead.
                    val target = if (pageUrl.isNullOrEmpty()) "https://error/" else pageUrl!!
                    findViewById<WebView?>(R.id.webView)?.loadUrl(target)
                }
            }
        }
        setupBackButton()
    }

    private fun setupBackButton() {
        val ivBack = findViewById<ImageView>(R.id.iv_back)
        ivBack.setOnClickListener(View.OnClickListener { view -> onBackClick(view) })
    }

    private fun onBackClick(view: View) {
        finish()
    }

    private fun readArguments(bundle: Bundle) {
        // A missing extra gives an empty url and a type of 0, so the config is fetched.
        pageUrl = bundle.getString("url", "")
        bundle.getString("title", "")
        agreementType = bundle.getInt("type", 0)
    }

    private fun getAgreementList() {
        // The network call runs on IO, and both the success path and the exception path switch to
        // Main before touching the WebView. A response other than 200 still falls through to
        // loadAgreementUrl, which uses whatever was cached before.
        lifecycleScope.launch(Dispatchers.IO) {
            try {
                val response = ApiClient(1).apiService.getConfig()
                if (response.code == 200 && response.data != null) {
                    // Cache each agreement URL under its key by protocol type
                    for (item in response.data!!) {
                        // protocolType 1 maps to privacy, 2 to user, 7 to the SDK list and 8 to
                        // the detailed list, and other types are ignored. A later item of the same
                        // type overwrites an earlier one.
                        if (item != null && item.protocolType != null && item.protocolType == 1) {
                            CacheStore.put("privacy_agreement", item.protocolUrl)
                        }
                        if (item != null && item.protocolType != null && item.protocolType == 2) {
                            CacheStore.put("user_agreement", item.protocolUrl)
                        }
                        if (item != null && item.protocolType != null && item.protocolType == 7) {
                            CacheStore.put("sdk_list_agreement", item.protocolUrl)
                        }
                        if (item != null && item.protocolType != null && item.protocolType == 8) {
                            CacheStore.put("detailed_list_agreement", item.protocolUrl)
                        }
                    }
                }
                withContext(Dispatchers.Main) { loadAgreementUrl() }
            } catch (e: Exception) {
                withContext(Dispatchers.Main) { loadAgreementUrl() }
            }
        }
    }

    private fun loadAgreementUrl() {
        // Unlike loadPage, any pageUrl that is not an agreement key loads the error address here.
        // A key that is still uncached after the fetch does the same.
        when (pageUrl) {
            "user_agreement", "detailed_list_agreement", "privacy_agreement", "sdk_list_agreement" -> {
                val cached = CacheStore.getString(pageUrl!!)
                val webView = findViewById<WebView?>(R.id.webView)
                if (cached.isNullOrEmpty()) {
                    webView?.loadUrl("https://error/")
                } else {
                    webView?.loadUrl(cached)
                }
            }
            else -> {
                findViewById<WebView?>(R.id.webView)?.loadUrl("https://error/")
            }
        }
    }
}
