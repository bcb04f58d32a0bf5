/*
 * Hosts a mini program page. startForResult packs the launch options into intent extras and
 * returns a stream tied to a result fragment. When the activity runs, initMiniProgram reads the
 * extras back with defaults and getFixedOrientation reads the orientation. initView then builds an
 * XsWebContainer, sets its toolbar and offline settings and loads the page. Back presses go to the
 * page's history first, and the web view is released on destroy.
 */
package com.ixmeto.library.activity

import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import app.activity.BaseActivity
import app.common.AppLogger
import app.common.result.ActivityResult
import app.common.result.ResultHostFragment
import app.common.result.ResultRequest
import app.connect.ConnectMode
import app.settings.DisplayDefaults
import app.webview.BaseWebView
import app.webview.XsWebContainer
import com.ixmeto.offlinemodule.LoadMode
import com.ixmeto.offlinemodule.OfflineModule
import com.ixmeto.offlinemodule.OfflineModuleContextKt
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.subjects.PublishSubject

/**
 * The mini program page: an XsWebContainer that loads a module (OFFLINE / AUTO) or a URL (ONLINE)
 * as the starter's extras say. With delayLoad set before onCreate, nothing is built until
 * initMiniProgram() and initView() are called again (MainActivity does so after the agreement).
 */
open class MiniProgramActivity : BaseActivity() {

    /**
     * Extra keys shared by startForResult, which writes them, and by initMiniProgram and
     * getFixedOrientation, which read them; any other starter must use the same keys.
     */
    companion object {
        const val KEY_MODULE_ID = "key_mini_app_module_id"
        const val KEY_PATH = "key_mini_app_path"
        const val KEY_ENV = "key_mini_app_env"
        const val KEY_VERSION = "key_mini_app_version"
        const val KEY_OFFLINE_MODE = "key_mini_app_offline_mode"
        const val KEY_OFFLINE_LOAD_TYPE = "key_mini_app_offline_load_type"
        const val KEY_BACK_TO_DESK = "key_mini_app_back_to_desk"
        const val KEY_SHOW_TOOL_BAR = "key_mini_app_show_tool_bar"
        const val KEY_SHOW_LOADING = "key_mini_app_show_loading"
        const val KEY_ORIENTATION = "key_mini_app_orientation"
        const val KEY_SHOW_GO_BACK = "key_mini_app_show_go_back"
        const val KEY_SHOW_CLOSE = "key_mini_app_show_close"

        /** Result code by which a page asks its callers to close as well. */
        const val RESULT_CLOSE = -999888

        /** Request code of the pages started here on the "AvoidOnResults" fragment. */
        private const val REQUEST_CODE = 1000

        /** The env of a module when none is given. */
        private const val DEFAULT_ENV = "prod"

        /**
         * Opens a mini program page from [activity]. [moduleIdOrUrl] is the module id (OFFLINE,
         * AUTO) or the page URL (ONLINE; AUTO also falls back to it when it is an http URL);
         * [path] is appended to the entry URL. Null [path], [env], [version], [loadMode] and
         * [orientation] take their defaults ("", "prod", the newest version, REMOTE_FIRST, no
         * fixed orientation). The page starts when the returned stream is subscribed to; the
         * stream gives its result, and a result of -999888 also closes [activity] when it is a
         * mini program page itself.
         */
        @JvmStatic
        fun startForResult(
            activity: Activity,
            moduleIdOrUrl: String,
            path: String? = null,
            env: String? = null,
            version: String? = null,
            connectMode: ConnectMode = ConnectMode.OFFLINE,
            loadMode: LoadMode? = null,
            backToDesk: Boolean = false,
            showToolBar: Boolean = true,
            showLoading: Boolean = true,
            orientation: String? = null,
            isShowGoBack: Boolean = false,
            isShowClose: Boolean = false,
        ): Observable<ActivityResult> {
            val intent = Intent(activity, MiniProgramActivity::class.java)
            intent.putExtra(KEY_MODULE_ID, moduleIdOrUrl)
            intent.putExtra(KEY_PATH, path ?: "")
            // env and version may be stored as null; initMiniProgram turns a null or empty env
            // into prod and a null or empty version into null.
            intent.putExtra(KEY_ENV, env)
            intent.putExtra(KEY_VERSION, version)
            // Enums are stored as Serializable extras and read back with getSerializableExtra.
            intent.putExtra(KEY_OFFLINE_MODE, connectMode)
            intent.putExtra(KEY_OFFLINE_LOAD_TYPE, loadMode ?: LoadMode.REMOTE_FIRST)
            intent.putExtra(KEY_BACK_TO_DESK, backToDesk)
            intent.putExtra(KEY_SHOW_TOOL_BAR, showToolBar)
            intent.putExtra(KEY_SHOW_LOADING, showLoading)
            intent.putExtra(KEY_ORIENTATION, orientation)
            intent.putExtra(KEY_SHOW_GO_BACK, isShowGoBack)
            intent.putExtra(KEY_SHOW_CLOSE, isShowClose)
            // The fragment keeps one subject per request code, so a second call from the same
            // activity replaces the first call's subject.
            val fragment = ResultHostFragment.of(activity)
            val subject = PublishSubject.create<ActivityResult>()
            fragment.subjects[REQUEST_CODE] = subject
            return subject.doOnSubscribe(ResultRequest(fragment, intent, REQUEST_CODE)).doOnNext {
                // Example: the started page finishes with -999888 and activity is a
                // MiniProgramActivity, so activity passes -999888 on and finishes. A chain of such
                // pages started this way therefore closes one after another.
                if (it.resultCode == RESULT_CLOSE && activity is MiniProgramActivity) {
                    activity.setResult(RESULT_CLOSE)
                    activity.finish()
                }
            }
        }
    }

    /** Set before onCreate to hold the page back until initMiniProgram() and initView(). */
    @JvmField
    var delayLoad = false

    /** When set, the debug panel's reload leaves the page as it is. */
    @JvmField
    var reloadDisabled = false

    /** The page; null until initView has built it. */
    @JvmField
    var webViewContainer: XsWebContainer? = null

    private lateinit var rootView: FrameLayout

    /**
     * These defaults match the ones initMiniProgram applies, so the fields hold them before the
     * extras are read.
     */
    private var moduleIdOrUrl = ""
    private var path = ""
    private var env = DEFAULT_ENV
    private var version: String? = null
    private var connectMode = ConnectMode.OFFLINE
    private var loadMode = LoadMode.REMOTE_FIRST
    private var backToDesk = false
    private var showToolBar = true
    private var showLoading = true
    private var isShowGoBack = false
    private var isShowClose = false

    override fun onCreate(savedInstanceState: Bundle?) {
        // The extras are read before super.onCreate so they are in place for anything the base
        // class's creation calls. With delayLoad set, the caller invokes initMiniProgram later
        // instead.
        if (!delayLoad) {
            initMiniProgram()
        }
        super.onCreate(savedInstanceState)
    }

    /**
     * Reads the page's settings from the intent extras.
     */
    open fun initMiniProgram() {
        moduleIdOrUrl = intent.getStringExtra(KEY_MODULE_ID) ?: ""
        path = intent.getStringExtra(KEY_PATH) ?: ""
        // Example: a missing or empty env gives prod, while test stays test.
        env = intent.getStringExtra(KEY_ENV)?.takeIf { it.isNotEmpty() } ?: DEFAULT_ENV
        // An empty version becomes null, which is the newest-version case.
        version = intent.getStringExtra(KEY_VERSION)?.takeIf { it.isNotEmpty() }
        // A missing extra, or one of another type, falls back to OFFLINE through the as? cast.
        connectMode = intent.getSerializableExtra(KEY_OFFLINE_MODE) as? ConnectMode ?: ConnectMode.OFFLINE
        loadMode = intent.getSerializableExtra(KEY_OFFLINE_LOAD_TYPE) as? LoadMode ?: LoadMode.REMOTE_FIRST
        backToDesk = intent.getBooleanExtra(KEY_BACK_TO_DESK, false)
        showToolBar = intent.getBooleanExtra(KEY_SHOW_TOOL_BAR, true)
        showLoading = intent.getBooleanExtra(KEY_SHOW_LOADING, true)
        isShowGoBack = intent.getBooleanExtra(KEY_SHOW_GO_BACK, false)
        isShowClose = intent.getBooleanExtra(KEY_SHOW_CLOSE, false)
        AppLogger.info(
            AppLogger.tag(this) + " initMiniProgram module:" + moduleIdOrUrl + " path:" + path
                    + " env:" + env + " version:" + version + " mode:" + connectMode + " loadMode:" + loadMode
        )
    }

    /**
     * "landscape" and "portrait" fix the screen orientation; anything else leaves it free.
     */
    override fun getFixedOrientation(): Int? {
        // Matching is exact, so Landscape or sensor give null and the orientation stays free.
        return when (intent.getStringExtra(KEY_ORIENTATION)) {
            "landscape" -> ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
            "portrait" -> ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
            else -> null
        }
    }

    override fun createContentView(): View {
        // This must run before initView, which adds the container to rootView.
        rootView = FrameLayout(this)
        return rootView
    }

    /**
     * There is no separate data or listener setup; initView does all the work.
     */
    override fun initData() {}

    override fun initListener() {}

    /**
     * Builds the container and loads the page; does nothing while delayLoad is set.
     */
    override fun initView() {
        // A delayed page keeps an empty root until initView is called again with delayLoad
        // cleared.
        if (delayLoad) {
            return
        }
        val container = XsWebContainer(this, null, showToolBar, showLoading, true, DisplayDefaults.enabled)
        rootView.addView(
            container,
            ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        )
        // The container is stored before initUi, so onBackPressed and onDestroy can reach it from
        // here on.
        webViewContainer = container
        container.initUi()
        val toolbar = container.xsWebView.xsToolbar
        toolbar.setLeftButtonVisibility(if (isShowGoBack) View.VISIBLE else View.GONE)
        if (isShowClose) {
            // The left text button finishes this activity directly, without going through the
            // page's history.
            toolbar.setLeftTextButtonText("关闭")
            toolbar.setLeftTextButtonVisibility(View.VISIBLE)
            toolbar.setOnClickLeftTextButtonListener { finish() }
        }
        // loadMode travels inside the module, while connectMode goes into the config beside it.
        val module = OfflineModule(moduleIdOrUrl, env, version, loadMode)
        container.setOfflineConfig(BaseWebView.OfflineConfig(path, connectMode, module))
        // ONLINE leaves moduleContext null, so the web view's getUseModule is false and its
        // loadUrl takes the plain path.
        if (connectMode != ConnectMode.ONLINE) {
            container.xsWebView.moduleContext = OfflineModuleContextKt.of(module, container.xsWebView.offlineScope)
        }
        // A module that loads opens its entry URL + path; AUTO falls back to this URL.
        container.loadUrl(moduleIdOrUrl + path)
    }

    /**
     * The page gets XSLifeApi.onPageDestroy inside super.onDestroy(); then its web view is released.
     */
    override fun onDestroy() {
        super.onDestroy()
        // A page never built because of delayLoad has no container, so there is nothing to
        // release.
        webViewContainer?.releaseWebView()
    }

    /**
     * Back goes back in the page's history first. With back turned off by the page
     * (navigateBackEnable) it does nothing; at the first page it moves the task to the back when
     * key_mini_app_back_to_desk is set, else it closes the page.
     */
    override fun onBackPressed() {
        val container = webViewContainer
        // A missing container or page controller counts as enabled; only an explicit false
        // swallows the press.
        if (container?.pageController?.enabled == false) {
            return
        }
        // Example: two pages deep, one press goes back one page; at the first page the press falls
        // through to the next checks.
        if (container != null && container.xsWebView.canGoBack()) {
            container.xsWebView.goBack()
            return
        }
        if (backToDesk) {
            // The task moves to the background with the activity kept, so the page is not
            // destroyed.
            moveTaskToBack(true)
            return
        }
        super.onBackPressed()
    }
}
