package app.webclient

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.MutableContextWrapper
import android.graphics.Bitmap
import android.os.Build
import android.os.SystemClock
import android.text.TextUtils
import android.view.MotionEvent
import app.common.DisplayUtils
import app.common.AppLogger
import app.common.WebViewPool
import app.common.JsonUtils
import app.webview.BaseWebView
import app.webview.XsWebView
import com.tencent.smtt.export.external.interfaces.SslError
import com.tencent.smtt.export.external.interfaces.SslErrorHandler
import com.tencent.smtt.export.external.interfaces.WebResourceError
import com.tencent.smtt.export.external.interfaces.WebResourceRequest
import com.tencent.smtt.export.external.interfaces.WebResourceResponse
import com.tencent.smtt.sdk.WebView
import com.tencent.smtt.sdk.WebViewClient
import com.ixmeto.library.container.DSWebView
import com.gyf.immersionbar.ImmersionBar
import java.io.FileInputStream
import java.util.HashMap

class PageWebViewClient: WebViewClient() {

    /**
     * Set when a URL override arrives while loading is false; the next onPageFinished then clears
     * it instead of finishing the load.
     */
    var pendingOverride = false
    /**
     * Starts true; onPageStarted and every override other than the close URL set it false, and
     * onPageFinished sets it back to true unless an override is pending.
     */
    var loading = true

    //注入设备信息
    fun injectDeviceInfo(view: WebView) {
        val args:MutableMap<String,Any> = hashMapOf()
        //状态栏高度(px)
        val statusBarHeight:Int = ImmersionBar.getStatusBarHeight(view.context)
        // Divides pixels by density and adds 0.5 before truncating, so 72 px at density 3 gives
        // 24.5 and is stored as 24.
        args["statusBarHeight"] = (statusBarHeight/view.context.run { DisplayUtils.getDensity(this) }  + 0.5f).toInt()

        // Assigns a JSON object literal such as {"statusBarHeight":24} to window.deviceInfo; the
        // null callback means the script result is not read back.
        val deviceJs = "window.deviceInfo = "+JsonUtils.toJson(args)
        view.evaluateJavascript(deviceJs,null)

    }

    override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
        super.onPageStarted(view, url, favicon)
        AppLogger.debug("${AppLogger.tag(this)} onPageStarted url:$url")
        loading = false
        view ?: return

        injectDeviceInfo(view)
        //模拟点击中间
        val downTime = SystemClock.uptimeMillis()
        // The tap point is half of the view's right and bottom edges, which are measured in its
        // parent's coordinates.
        val downPosX = view.right / 2f
        val downPosY = view.bottom / 2f
        val downMotionEvent = MotionEvent.obtain(downTime, downTime,MotionEvent.ACTION_DOWN, downPosX, downPosY, 0)
        val upMotionEvent = MotionEvent.obtain(downTime, downTime, MotionEvent.ACTION_UP, downPosX, downPosY, 0)
        // The synthetic down and up events share one timestamp, so they form a single tap on the
        // page.
        view.dispatchTouchEvent(downMotionEvent)
        view.dispatchTouchEvent(upMotionEvent)

        //通知插件生命周期
        (view as? DSWebView)?.apply {
            // Each plugin in serviceLoader is told onPause whenever a new page starts.
            serviceLoader.forEach { it.onPause() }
        }
    }

    @SuppressLint("ObsoleteSdkInt")
    override fun onRenderProcessGone(view: WebView?, detail: WebViewClient.RenderProcessGoneDetail): Boolean {
        AppLogger.error("${AppLogger.tag(this)} onRenderProcessGone start")
        // Below Android O it returns false and leaves the default handling; on O and later a kill
        // without a crash is handled here and reported as handled with true, while a real crash
        // goes to the superclass.
        return if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            false
        } else if (!detail.didCrash()){
            AppLogger.error("${AppLogger.tag(this)} onRenderProcessGone did no crash")
            (view as? XsWebView?)?.apply {
                showError("页面渲染异常~\n请退出后重试")
                destroy()

                if (WebViewPool.poolEnabled){
                    // The view was destroyed, so every entry holding it is removed from both lists
                    // and obtainWebView cannot hand it out again.
                    WebViewPool.webViewPool.filter { it.webView == this }.apply {
                        WebViewPool.webViewPool.removeAll(this)
                    }
                    WebViewPool.prePool.filter { it.webView == this }.apply {
                        WebViewPool.prePool.removeAll(this)
                    }
                    AppLogger.debug("${AppLogger.tag(WebViewPool)} removeWebView $this")

                    Runtime.getRuntime().gc()
                }

            }
            true
        }else{
            AppLogger.error("${AppLogger.tag(this)} onRenderProcessGone did crash")
            super.onRenderProcessGone(view, detail)
        }
    }

    override fun shouldInterceptRequest(view: WebView?, request: WebResourceRequest): WebResourceResponse? {
        val baseWebView = view as? BaseWebView
        if (baseWebView != null && baseWebView.useModule) {
            //离线包
            val url = request.url.toString()
            // useModule is taken to mean moduleContext is set; the !! throws if it is null.
            val moduleContext = baseWebView.moduleContext!!

            val res = moduleContext.getModuleRes(url)
            // An empty resource path means no offline file matched, so the request falls through
            // to normal loading.
            if (!TextUtils.isEmpty(res.resource)) {
                //匹配上了
                AppLogger.info("${AppLogger.tag(this)} interceptReq findOffline success ${request.url}", save = false)
                val mimeType = res.mimeType
                val encoding = res.encoding
                val resource = res.resource
                val headers = HashMap<String, String>()
                // Permissive CORS headers let page scripts read the local file response across
                // origins.
                headers["Access-Control-Allow-Origin"] = "*"
                headers["Access-Control-Allow-Headers"] = "*"
                headers["Access-Control-Allow-Credentials"] = "true"
                // The body streams straight from the file path; FileInputStream throws if that
                // file does not exist.
                return WebResourceResponse(
                    mimeType,
                    encoding,
                    200,
                    "ok",
                    headers,
                    FileInputStream(resource)
                )
            } else {
                AppLogger.info("${AppLogger.tag(this)} interceptReq findOffline fail ${request.url}", save = false)
            }
        } else {
            AppLogger.info("${AppLogger.tag(this)} interceptReq online ${request.url}", save = false)
        }
        return super.shouldInterceptRequest(view, request)
    }

    //处理url路由
    //return true 不加载url网页链接
    //return false 加载url网页链接
    fun handleUrlOverride(url:String?, view: WebView?) :Boolean{
        view ?: return false

        AppLogger.debug("${AppLogger.tag(this)} overrideUrl:$url")

        val context: Context = view.context

        when{
            // Only this exact URL is intercepted; the back press goes to the Activity itself or to
            // the Activity inside the pooled view's MutableContextWrapper.
            url == "app://closeWebView" ->{
                if (context is Activity) {
                    context.onBackPressed()
                }else if (context is MutableContextWrapper){
                    if (context.baseContext is Activity){
                        (context.baseContext as Activity).onBackPressed()
                    }
                }
                 //关闭webview页面
                return true
            }
        }

        if (!loading) {
            pendingOverride = true
        }
        loading = false

        // Every other URL loads normally in the same view.
        return false
    }

    override fun onReceivedSslError(webview: WebView, handler: SslErrorHandler, error: SslError) {
        // Any certificate error cancels the load.
        handler.cancel()
    }

    override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
        // Both overloads share handleUrlOverride, and a null request becomes an empty URL.
        return handleUrlOverride(request?.url?.toString() ?: "", view)
    }

    override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
        return handleUrlOverride(url, view)
    }

    override fun doUpdateVisitedHistory(view: WebView?, url: String?, isReload: Boolean) {
        super.doUpdateVisitedHistory(view, url, isReload)
        view ?: return
        injectDeviceInfo(view)
        val webViewHistory = view.copyBackForwardList()
        val currentSize = webViewHistory.size
        for (i in 0 until currentSize) {
            val item = webViewHistory.getItemAtIndex(i)
            AppLogger.info("${AppLogger.tag(this)} history index:$i url:${item.url}", save = false)
        }
        // If the oldest entry is a blank document, such as the empty page buildPreWebView loads,
        // the whole back list is cleared so back cannot return to it.
        if (webViewHistory.size > 0 && (webViewHistory.getItemAtIndex(0).url.contains("data:text/html") ||
                    webViewHistory.getItemAtIndex(0).url.contains("about:blank"))
        ) {
            view.clearHistory() //完全清除历史记录
        }
    }

    override fun onPageFinished(view: WebView, url: String) {
        super.onPageFinished(view, url)
        AppLogger.debug("${AppLogger.tag(this)} onPageFinished url:$url")
        // Trace: start sets loading false, a redirect override then sets pendingOverride, the
        // first onPageFinished only clears pendingOverride, and after the next start the following
        // onPageFinished sets loading true and calls finishLoading at progress 100.
        if (!pendingOverride) {
            loading = true
        }
        if (loading && !pendingOverride) {
            // Progress above 99 means the page reports 100, so a finish event fired at partial
            // progress does not end loading.
            if (view.progress > 99) {
                (view as? XsWebView)?.finishLoading()
            }
        }else{
            pendingOverride = false
        }
    }

    override fun onReceivedError(
        view: WebView,
        request: WebResourceRequest,
        error: WebResourceError
    ) {
        super.onReceivedError(view, request, error)
        // Subresource errors are ignored; only a main-frame failure replaces the page with the
        // error text.
        if (request.isForMainFrame) {
            (view as? XsWebView)?.showError(error.description.toString())
        }
    }
}
