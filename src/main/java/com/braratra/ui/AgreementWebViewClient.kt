/*
 * A WebViewClient with no overrides, attached to the agreement WebView.
 */
package com.braratra.ui

import android.webkit.WebViewClient

class AgreementWebViewClient : WebViewClient() {
}
