/*
 * Hosts a single web page whose address comes from the "url" intent extra, and copies each title
 * the page reports into the top bar. onCreate reads the extras before initContent, so url is
 * already set when initWebView has attached the clients and settings and the page is loaded. Most
 * link navigations are loaded again into the same WebView, but links with one scheme prefix are
 * handed to another app through ACTION_VIEW. The activity pushes itself onto ActivityStackManager
 * on create and asks the manager to finish it on destroy.
 */
package com.braratra.ui

import android.annotation.SuppressLint
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.net.Uri
import android.net.http.SslError
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.view.KeyEvent
import android.webkit.SslErrorHandler
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import com.bs.camera.fudge.R

import app.core.util.ActivityStackManager
import app.core.util.StatusBarHelper

class PayWebActivity : AppCompatActivity() {

    // 需要继续加载的页面地址
    private var url: String? = null

    override fun finish() {
        super.finish()
    }


    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_paywebview)
        val bundle = intent.extras
        if (bundle != null)
            readExtras(bundle)
        // readExtras must run first so that url holds the extra before initContent tries to load
        // it; with no extras url stays null and nothing is loaded.
        initContent()
        ActivityStackManager.getInstance().push(this)
    }


    override fun onDestroy() {
        super.onDestroy()
        // This pairs with the push in onCreate, so the stack manager releases this activity when
        // it is destroyed.
        ActivityStackManager.getInstance().finishActivity(this)
        // Child views are removed before destroy, and any exception from this teardown is caught
        // so that onDestroy still returns normally.
        try {
            findViewById<WebView>(R.id.webView).removeAllViews()
            findViewById<WebView>(R.id.webView).destroy()
        } catch (e: Exception) {
        }
    }

    // 处理 activity 响应事件
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // Back closes the activity instead of stepping back through WebView history, and the key
        // event is still passed on to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish()
        }
        return super.onKeyDown(keyCode, event)
    }

    // 页面激活时恢复 WebView
    override fun onResume() {
        super.onResume()
        // resumeTimers restarts timers for every WebView in the process, while onResume restarts
        // only this view's own processing.
        findViewById<WebView>(R.id.webView).resumeTimers()
        findViewById<WebView>(R.id.webView).onResume()
    }


    /**
     * 初始化WebView
     */
    @SuppressLint("JavascriptInterface")
    private fun initWebView() {
        val webSetting: WebSettings = findViewById<WebView>(R.id.webView).getSettings()
        webSetting.javaScriptEnabled = true
        webSetting.domStorageEnabled = true
        findViewById<WebView>(R.id.webView).webViewClient = webViewClient
        findViewById<WebView>(R.id.webView).webChromeClient = chromeClient
        webSetting.javaScriptCanOpenWindowsAutomatically = true
        webSetting.setAppCacheEnabled(false)
        webSetting.cacheMode = WebSettings.LOAD_CACHE_ELSE_NETWORK
        //support zoom
        webSetting.setSupportZoom(true)
        //automatic scaling
        webSetting.useWideViewPort = true
        //Single column layout
        webSetting.layoutAlgorithm = WebSettings.LayoutAlgorithm.SINGLE_COLUMN
        // zoom control
        webSetting.displayZoomControls = true
        //Set text font size
        webSetting.defaultFontSize = 12
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Remote debugging of the page is turned on only when the app is built debuggable,
            // which is read from the FLAG_DEBUGGABLE bit.
            WebView.setWebContentsDebuggingEnabled((applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE) != 0)
        }

        // This makes the activity object visible to page scripts under the name android.
        findViewById<WebView>(R.id.webView).addJavascriptInterface(this, "android")

    }

    // 绑定后退按钮，监听后退事件
    private fun bindBackButton() {
        findViewById<ImageView>(R.id.iv_back).setOnClickListener {
            finish()
        }
    }

    private fun initContent() {
        StatusBarHelper.setLightStatusBar(this, true)
        initWebView()
        // A null or empty url skips loading and leaves the WebView blank; the !! is reached only
        // after this check.
        if (!TextUtils.isEmpty(url)) findViewById<WebView>(R.id.webView).loadUrl(url!!)
        bindBackButton()
    }

    private fun readExtras(extras: Bundle) {
        // A missing extra gives an empty string, which initContent treats the same as having no
        // address.
        url = extras.getString("url", "")
        extras.getString("title", "")
    }


    /**
     * web页面加载相关回调事件
     */
    private val chromeClient: WebChromeClient = object : WebChromeClient() {
        override fun onReceivedTitle(view: WebView?, title: String?) {
            super.onReceivedTitle(view, title)
            // Each title the page reports replaces the top-bar text, and a null title clears it.
            findViewById<TextView>(R.id.tv_title).text = title
        }
    }

    private val webViewClient: WebViewClient = object : WebViewClient() {
        override fun onReceivedSslError(view: WebView?, handler: SslErrorHandler, error: SslError?) {
            // Any certificate error cancels that load instead of continuing it.
            handler.cancel()
        }

        override fun shouldOverrideUrlLoading(wv: WebView, url: String): Boolean {
            try {
                // The WebView cannot render this scheme itself, so the link is sent through
                // ACTION_VIEW to whichever app handles it.
                if (url.startsWith("weixin://wap/pay?")) {
                    val intent = Intent()
                    intent.action = Intent.ACTION_VIEW
                    intent.data = Uri.parse(url)
                    startActivity(intent)
                    return true
                }
                // Every other URL is loaded into this same WebView, and returning true tells the
                // WebView that this method has handled the navigation.
                findViewById<WebView>(R.id.webView).loadUrl(url)
            } catch (e: Exception) {
                // If starting the external app or the load throws, for example when no app matches
                // the intent, the WebView steps back one entry in its history.
                findViewById<WebView>(R.id.webView).goBack()
            }
            return true
        }
    }

}
