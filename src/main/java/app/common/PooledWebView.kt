package app.common

import app.webview.XsWebView

/**
 * A web view kept by WebViewPool, and whether a page is using it now.
 */
class PooledWebView(val webView: XsWebView, var inUse: Boolean)
