/*
 * Hosts a pooled XsWebView in a FrameLayout and serves as the PluginHost for that view's plugins.
 * initUi builds the tree, a vertical LinearLayout holding a fake status bar, toolbar, progress bar
 * and web view, with the load layout stacked on top, and it must run before any other method
 * because the lateinit fields are only set there. releaseWebView undoes initUi: plugins are
 * destroyed, the debug receiver and console are released, and the view goes back to the pool.
 * reload chains the two steps and carries the page settings across to the new view.
 */
package app.webview

import android.app.Activity
import android.content.Context
import android.content.IntentFilter
import android.graphics.Color
import android.os.Build
import android.os.Handler
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.RelativeLayout
import androidx.appcompat.app.AppCompatActivity
import app.res.AppEnvDefaults
import app.activity2.ActivityComponent
import app.activity2.SimpleActivityComponent
import app.common.JsonUtils
import app.common.AppLogger
import app.common.WebViewPool
import app.console.ConsoleController
import f.j.e.dialog.LoadingStateView
import app.plugin.PluginHost
import app.webclient.FileChooserChromeClient
import app.webclient.PageWebViewClient
import com.ixmeto.library.entity.BaseResult
import com.gyf.immersionbar.ImmersionBar
import lib.display.DimensionUtils

/**
 * The four flags are copied into the web view in initUi, and showStatusBar also sets the status
 * bar font and the fake bar's height.
 */
open class XsWebContainer @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null,
    val showToolbar: Boolean = false,
    val showLoading: Boolean = false,
    val showProgress: Boolean = false,
    /**显示statusBar外部*/
    val showStatusBar: Boolean = false
) : FrameLayout(context, attrs), PluginHost {
    fun initUi() {
        llContainer = LinearLayout(context)
        llContainer.orientation = LinearLayout.VERTICAL
        addView(
            llContainer,
            ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        )
        xsWebView = WebViewPool.obtainWebView(context as Activity, "")
        xsWebView.webViewClient = PageWebViewClient()
        xsWebView.webChromeClient = FileChooserChromeClient()
        AppLogger.info(
            AppLogger.tag(this) + " WebView create:" + xsWebView
                    + " isX5:" + (xsWebView.x5WebViewExtension != null)
                    + ",userAgent:" + xsWebView.userAgent
        )
        //添加toolbar
        llContainer.addView(xsWebView.xsToolbar)
        //添加进度条
        llContainer.addView(xsWebView.webProgress)
        //添加webView
        llContainer.addView(
            xsWebView,
            ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        )
        //加载布局
        addView(xsWebView.loadLayout)

        //初始化loadingView 显示
        xsWebView.isInitLoading = true
        //设置loading的样式 全屏加载loading & toolbarLoading
        xsWebView.showFullLoading = showLoading
        //顶部进度条是否显示
        xsWebView.showProgress = showProgress
        xsWebView.isInitLoading = true
        //设置Toolbar是否显示
        xsWebView.showToolbar = showToolbar
        //隐藏toolbar
        xsWebView.xsToolbar.visibility = View.GONE
        //隐藏右边文本按钮
        xsWebView.xsToolbar.setRightTextButtonVisibility(View.GONE)
        xsWebView.xsToolbar.setRefreshButtonVisibility(View.GONE)
        //隐藏左边文本按钮
        xsWebView.xsToolbar.setLeftTextButtonVisibility(View.GONE)

        //隐藏loading布局
        xsWebView.loadLayout.post {
            // Posted, so the hide runs after initUi returns and the load layout is already in
            // place.
            LoadingStateView.hideLoading(xsWebView.loadLayout)
        }
        //添加插件
        xsWebView.serviceLoader.forEach { plugin ->
            plugin.attach(this)
            // Each plugin is attached, then made ready, with this container as its host.
            // releaseWebView and loadUrl later walk the same serviceLoader.
            plugin.onReady(this)
        }
        //初始化console
        if (xsWebView.findActivity() == null) {
            AppLogger.info(AppLogger.tag(xsWebView) + " initConsole:activity == null")
        } else {
            val activity = xsWebView.findActivity()!!
            xsWebView.consoleController = ConsoleController(activity, xsWebView)
            // The console button is shown only in debug builds and is hidden otherwise.
            if (AppEnvDefaults.isDebug()) {
                xsWebView.consoleController?.consoleButton?.visibility = View.VISIBLE
            } else {
                xsWebView.hideConsole()
            }
            // The console follows later debug switches too (AppEnvDefaults.setDebugEnabled).
            val receiver = DebugModeReceiver { enable ->
                if (enable) {
                    xsWebView.consoleController?.consoleButton?.visibility = View.VISIBLE
                } else {
                    xsWebView.hideConsole()
                }
            }
            val filter = IntentFilter(AppEnvDefaults.ACTION_ENABLE_DEBUG)
            // From Android 13 the receiver is registered as not exported, so other apps'
            // broadcasts are not delivered to it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED)
            } else {
                context.registerReceiver(receiver, filter)
            }
            // Kept so releaseWebView can unregister it; without that, the receiver stays
            // registered on the context.
            debugModeReceiver = receiver
        }
        // The component dispatches back to this container and is handed to the web view.
        pageController = SimpleActivityComponent(context as AppCompatActivity)
        pageController!!.dispatcher = this
        xsWebView.setPageController(pageController)
        // Status bar styling is posted to run after the current main-thread work.
        post {
            //设置状态栏样式
            ImmersionBar.with(context as Activity, false).apply {
                // Dark font is used when the black fake bar is not shown, and light font when it
                // is.
                statusBarDarkFont(!showStatusBar, 0.2f)
            }.init()
            //设置statusBar展示
            fakeStatusBar = RelativeLayout(context)
            fakeStatusBar.setBackgroundColor(Color.parseColor("#FF000000"))
            // Inserted at index 0, so it sits above the toolbar. When showStatusBar is false its
            // height is 0, so it takes no space but still exists for releaseWebView to remove.
            llContainer.addView(
                fakeStatusBar, 0, ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, if (showStatusBar) {
                        DimensionUtils.getStatusBarHeight(context)
                    } else {
                        0
                    }
                )
            )
        }
    }

    override fun getWebView(): XsWebView {
        return xsWebView
    }

    override fun getActivity(): AppCompatActivity {
        return context as AppCompatActivity
    }

    lateinit var fakeStatusBar: RelativeLayout

    /**获取webView*/
    lateinit var xsWebView: XsWebView
    lateinit var llContainer: LinearLayout

    var pageController: ActivityComponent? = null

    /** Registered in initUi while a console exists, unregistered in releaseWebView. */
    var debugModeReceiver: DebugModeReceiver? = null

    /**
     * Requires initUi to have run, since xsWebView is lateinit.
     */
    fun setOfflineConfig(config: BaseWebView.OfflineConfig) {
        this.xsWebView.offlineConfig = config
    }

    /**
     * By default the H5 stage receives a single argument, the JSON of an empty ok result.
     */
    fun callH5(
        stage: String, arg: Array<Any?> = arrayOf(
            JsonUtils.toJson(
                BaseResult.okEmpty()
            )
        )
    ) {
        xsWebView.callH5(stage, arg)
    }

    /**
     * Plugins are destroyed first, while the web view is still theirs, and only then is the view
     * recycled to the pool and each child removed from this layout.
     */
    fun releaseWebView() {
        xsWebView.serviceLoader.forEach { plugin ->
            plugin.onDestroy()
        }
        debugModeReceiver?.let { context.unregisterReceiver(it) }
        debugModeReceiver = null
        xsWebView.hideConsole()
        xsWebView.consoleController?.release()
        WebViewPool.recycleWebView(xsWebView)
        llContainer.removeView(xsWebView.xsToolbar)
        llContainer.removeView(xsWebView)
        llContainer.removeView(fakeStatusBar)
        llContainer.removeView(xsWebView.webProgress)
        removeView(xsWebView.loadLayout)
        removeView(llContainer)
    }

    fun loadUrl(url: String) {
        xsWebView.loadUrl(url)
        // Plugins hear about the URL only after the web view has been asked to load it.
        xsWebView.serviceLoader.forEach { plugin ->
            plugin.onUrlChanged(url)
        }
    }

    /**
     * The initial URL, module and offline config are read before releaseWebView. initUi obtains a
     * new webView from the pool, so they are reapplied to it.
     */
    fun reload() {
        val initUrl = xsWebView.initUrl
        val offlineConfig = xsWebView.offlineConfig
        val moduleContext = xsWebView.moduleContext
        releaseWebView()
        // initUi runs on the main looper 300 ms after the release.
        Handler(context.mainLooper).postDelayed({
            initUi()
            // The module context and offline config are set before loadUrl, so the new view's
            // first load already sees them.
            xsWebView.moduleContext = moduleContext
            setOfflineConfig(offlineConfig)
            loadUrl(initUrl)
        }, 300)
    }
}
