/*
 * Shows a web page named by the "url" extra under an optional title, and builds itself through the
 * initViews, initData and getLayoutId overrides of BaseLoadingActivity. initData reads the extras
 * and then calls initContent, so url and title are set before initWebView configures the view and
 * the page is loaded. Page scripts can close the activity with RESULT_OK by calling goMain on the
 * JavaScript object named android. Ordinary links load inside the WebView itself, while two
 * app-scheme prefixes are sent to outside apps through ACTION_VIEW.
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
import android.webkit.JavascriptInterface
import android.webkit.SslErrorHandler
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import com.bs.camera.fudge.R
import com.soldero.base.BaseLoadingActivity

import app.core.util.MmkvUtils
import app.core.util.StatusBarHelper

/**
 * Web 页面托管 Activity。
 */
class WebViewActivity : BaseLoadingActivity() {

    // 需要继续加载的页面地址
    private var url: String? = null
    private var resumeUrl: String? = null
    /**
     * This holds the top-bar text from the "title" extra. When it is empty, the text already in
     * the layout is kept.
     */
    private var title: String? = null

    override fun finish() {
        super.finish()
    }

    /**
     * The annotation lets page JavaScript call android.goMain(). The result intent it sends is
     * empty, so the caller gets only RESULT_OK.
     */
    @JavascriptInterface
    fun goMain() {
        // 供 Web 页面通过 JS 调用：设置结果并关闭页面
        val intent = Intent()
        setResult(RESULT_OK, intent)
        finish()
    }

    override fun onDestroy() {
        super.onDestroy()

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
        // Back finishes the activity instead of going back in page history, and the event still
        // reaches the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish()
        }
        return super.onKeyDown(keyCode, event)
    }

    /**
     * 页面激活时恢复 WebView
     */
    override fun onResume() {
        super.onResume()
        // resumeTimers restarts timers for every WebView in the process, and onResume restarts
        // this view's own work.
        findViewById<WebView>(R.id.webView).resumeTimers()
        findViewById<WebView>(R.id.webView).onResume()
        if (!TextUtils.isEmpty(resumeUrl)) findViewById<WebView>(R.id.webView).loadUrl(resumeUrl!!)
    }

    override fun initViews(savedInstanceState: Bundle?) {
        // Each time views are set up, MmkvUtils stores true under the key isFirst.
        MmkvUtils.put("isFirst", true)
    }

    // 读取参数
    private fun readExtras(extras: Bundle) {
        // A missing extra becomes an empty string, which initContent skips the same way it skips
        // null.
        url = extras.getString("url", "")
        title = extras.getString("title", "")
    }

    // 初始化内容
    private fun initContent() {
        val topBar = findViewById<RelativeLayout>(R.id.rl_top)
        // The top bar is handed to StatusBarHelper before the light-status-bar flag is set; this
        // passes false where PayWebActivity passes true.
        StatusBarHelper.setTitleBar(this, topBar)
        StatusBarHelper.setLightStatusBar(this, false)
        /*运行时添加js接口*/
        initWebView()
        // 加载内容
        if (!TextUtils.isEmpty(url))
            // The page is loaded only after initWebView, so the clients and the android interface
            // are already attached when it starts.
            findViewById<WebView>(R.id.webView).loadUrl(url!!)
        // 设置标题
        if (!TextUtils.isEmpty(title)) findViewById<TextView>(R.id.tv_title).text = title
        bindBackButton()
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
            // Remote debugging of web contents follows the app's FLAG_DEBUGGABLE bit, so it is on
            // only in debuggable builds.
            WebView.setWebContentsDebuggingEnabled((applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE) != 0)
        }

        // Registering this activity under the name android is what lets page scripts reach goMain.
        findViewById<WebView>(R.id.webView).addJavascriptInterface(this, "android")
    }

    override fun initData() {
        val bundle = intent.extras
        if (bundle != null) {
            readExtras(bundle)
        }
        // initContent runs even without extras; then url and title stay null, nothing loads, and
        // the layout's own title stays.
        initContent()
    }

    // 绑定后退按钮，监听后退事件
    private fun bindBackButton() {
        findViewById<ImageView>(R.id.iv_back).setOnClickListener {
            finish()
        }
    }

    override fun getLayoutId(): Int = R.layout.activity_web_view

    /**
     * web页面加载相关回调事件
     */
    private val chromeClient: WebChromeClient = object : WebChromeClient() {
        override fun onReceivedTitle(view: WebView?, title: String?) {
            // Unlike PayWebActivity, this never copies the page title into the top bar, so the
            // title from the extra remains shown.
            super.onReceivedTitle(view, title)
        }
    }

    private val webViewClient: WebViewClient = object : WebViewClient() {
        override fun onReceivedSslError(view: WebView?, handler: SslErrorHandler, error: SslError?) {
            // Any certificate error cancels that load instead of continuing it.
            handler.cancel()
        }

        override fun shouldOverrideUrlLoading(wv: WebView, url: String): Boolean {
            // If no app handles the scheme, startActivity throws and the URL is still taken here,
            // since the WebView can't load such a scheme itself.
            try {
                // Links with these two prefixes are opened in an outside app, and returning true
                // stops the WebView from also trying to load them.
                if (url.startsWith("weixin://") || url.startsWith("alipays://")) {
                    val intent = Intent()
                    intent.action = Intent.ACTION_VIEW
                    intent.data = Uri.parse(url)
                    startActivity(intent)
                    return true
                }
            } catch (e: Exception) {
                return true
            }
            // Returning false lets the WebView load every other URL itself, whereas PayWebActivity
            // calls loadUrl for such links.
            return false
        }
    }

}
