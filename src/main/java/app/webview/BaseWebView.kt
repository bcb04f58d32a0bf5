/*
 * Adds page-level helpers to the offline web view. These read the loaded module's manifest, load
 * through the module context, find the host activity by unwrapping the context, and toggle the
 * console and toolbar, all using state held by OfflineWebView.
 */
package app.webview

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.util.AttributeSet
import android.view.View
import app.connect.ConnectMode
import com.ixmeto.offlinemodule.OfflineModule
import com.ixmeto.offlinemodule.internal.data.model.MppManifest

/**
 * The web view that XsWebView builds on: its host activity, the console button, the toolbar and
 * the offline configuration (held by OfflineWebView as config / offlineConfig).
 */
open class BaseWebView(context: Context, attrs: AttributeSet?) : OfflineWebView(context, attrs) {

    /**
     * How a page is loaded: [urlSuffix] is appended to the module's entry URL, [mode] says whether
     * the module is used (ONLINE loads the URL directly; AUTO falls back to an http URL when the
     * module is not registered), and [module] (id, env, version, load order) is handed to ModuleContext.load.
     */
    class OfflineConfig(
        @JvmField val urlSuffix: String,
        @JvmField val mode: ConnectMode,
        @JvmField val module: OfflineModule
    )

    /**
     * The manifest of the loaded module, or null before a module has loaded.
     */
    fun getModuleInfo(): MppManifest? = mppManifest

    /**
     * A URL loads directly only when no module is in use; otherwise the module decides the page.
     */
    fun canLoadWithHeaders(url: String?): Boolean = !useModule

    /**
     * Loads through the module: the entry page follows when the module has loaded.
     */
    fun handleOtherUrl(url: String) {
        // For a context not yet observed, this attaches the collectors before load is asked for,
        // and url becomes the AUTO fallback. With no module context, neither step does anything.
        ensureOfflineInitialized(url)
        // Unlike loadUrl, this does not check the mode: any module context that is set loads.
        moduleContext?.load(offlineConfig.module)
    }

    /**
     * The Activity behind this view's context; pooled views sit on a MutableContextWrapper whose
     * base is swapped to the activity that uses them.
     */
    fun findActivity(): Activity? {
        var ctx: Context? = context
        // Activity is itself a ContextWrapper, so it is tested before unwrapping, and a base that
        // is not a ContextWrapper ends the walk with null. Example: for a MutableContextWrapper
        // over an Activity, the second pass returns the Activity.
        while (ctx is ContextWrapper) {
            if (ctx is Activity) {
                return ctx
            }
            ctx = ctx.baseContext
        }
        return null
    }

    fun hideConsole() {
        consoleController?.consoleButton?.visibility = View.GONE
    }

    fun displayToolbar() {
        xsToolbar.visibility = View.VISIBLE
    }
}
