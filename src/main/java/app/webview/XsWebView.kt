/*
 * A BaseWebView that forwards activity lifecycle events through a shared ActivityTracker, records
 * the first and latest URLs it loads, and sends header-bearing loads through
 * LoadUrlWithHeadersTask. The tracker's application-level callbacks are registered when a view is
 * built and the tracker is not yet registered. destroy unregisters them once no listener remains.
 * release readies a view for reuse, and doInit re-adds its lifecycle listener when it is taken
 * into use again.
 */
package app.webview

import android.annotation.SuppressLint
import android.app.Application
import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.view.ViewGroup
import app.res.AppEnvDefaults
import app.common.ActivityTracker
import app.common.JsonUtils
import app.common.AppLogger
import com.ixmeto.library.container.LoadUrlWithHeadersTask
import com.ixmeto.library.entity.BaseResult
import app.util.AppUtils

/**
 * XSWebView
 */
@SuppressWarnings("unused")
open class XsWebView @JvmOverloads constructor(
    context: Context,
    attributeSet: AttributeSet? = null
) : BaseWebView(context, attributeSet) {
    val lifecycleCallback = LifecycleForwarder(this)

    init {
        // Construction throws unless AppEnvDefaults is initialised.
        if (!AppEnvDefaults.isInit) {
            throw Exception("XSWebSDK isn`t init, please invoke XSWebSDK.init() to init XSWebSDK")
        }
        val tracker = ActivityTracker.instance
        val application = context.applicationContext as Application
        tracker.listeners.add(lifecycleCallback)
        // isRegistered keeps the shared callbacks from being registered once per view.
        if (!tracker.isRegistered) {
            application.registerActivityLifecycleCallbacks(tracker.lifecycleCallbacks)
            tracker.isRegistered = true
        }
    }

    @JvmOverloads
    fun callH5(
        stage: String,
        arg: Array<Any?> = arrayOf(JsonUtils.toJson(BaseResult.okEmpty()))
    ) {
        callHandler(stage, arg)
    }

    /**
     * The latest URL passed to either loadUrl, with "" when that URL was null.
     */
    var curUrl = ""

    @SuppressLint("AddJavascriptInterface")
    fun doInit() {
        val start = System.currentTimeMillis()
        // Clearing history stops back navigation from reaching pages of the view's previous use.
        clearHistory()
        // A pooled view taken into use hears lifecycle events again (release stopped them).
        if (!ActivityTracker.instance.listeners.contains(lifecycleCallback)) {
            ActivityTracker.instance.listeners.add(lifecycleCallback)
        }
        AppLogger.info("${AppLogger.tag(this)} doInit cast:${System.currentTimeMillis() - start}")
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun destroy() {
        AppLogger.debug("${AppLogger.tag(this)} destroy $this")
        release()
        val tracker = ActivityTracker.instance
        val application = context.applicationContext as Application
        tracker.listeners.remove(lifecycleCallback)
        // With two live views, destroying one leaves the other's listener in place, so the
        // callbacks stay registered.
        if (tracker.listeners.isEmpty()) {
            application.unregisterActivityLifecycleCallbacks(tracker.lifecycleCallbacks)
            tracker.isRegistered = false
        }
        super.destroy()
    }


    fun release() {
        initUrl = ""
        ActivityTracker.instance.listeners.remove(lifecycleCallback)
        // Blanks the page with empty HTML before the clients are dropped.
        loadDataWithBaseURL(null, "", "text/html", "utf-8", null)
        webChromeClient = null
        webViewClient = null
        clearHistory()
        if (parent != null && parent is ViewGroup) {
            (parent as ViewGroup).removeView(this)
        }
    }

    /**
     * The first non-blank URL loaded since release; for example, loading A and then B leaves
     * initUrl as A and curUrl as B.
     */
    var initUrl: String = ""
        get() {
            AppLogger.info("${AppLogger.tag(this)} getInitUrl:$field")
            return field
        }

    override fun loadUrl(url: String?) {
        AppLogger.info("${AppLogger.tag(this)} loadUrl:$url")
        this.curUrl = url ?: ""
        if (initUrl.isBlank()) {
            initUrl = url ?: ""
        }
        super.loadUrl(url)
    }


    override fun loadUrl(url: String?, additionalHttpHeaders: Map<String, String>?) {
        AppLogger.info("${AppLogger.tag(this)} loadUrl:$url")
        this.curUrl = url ?: ""
        if (initUrl.isBlank()) {
            initUrl = url ?: ""
        }
        val task: LoadUrlWithHeadersTask
        // An empty or null URL still goes to the task. A non-empty URL goes to the task only if
        // canLoadWithHeaders accepts it; otherwise handleOtherUrl takes it and no task runs.
        if (TextUtils.isEmpty(url)) {
            task = LoadUrlWithHeadersTask(url, this, additionalHttpHeaders)
        } else if (this.canLoadWithHeaders(url)) {
            task = LoadUrlWithHeadersTask(url, this, additionalHttpHeaders)
        } else {
            this.handleOtherUrl(url!!)
            return
        }
        AppUtils.run(task)
    }
}
