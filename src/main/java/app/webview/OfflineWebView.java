/*
 * Routes page loads through an offline module when one is in use. In that case loadUrl asks the
 * ModuleContext to load the configured module, and collectors in offlineScope react to its load
 * state and candidate manifests. Without a module context, or in ONLINE mode, loadUrl is the plain
 * LoadingPage load. The host sets moduleContext and config before the first loadUrl, and destroy
 * cancels every collector.
 */
package app.webview;

import android.content.Context;
import android.util.AttributeSet;

import com.ixmeto.offlinemodule.LoadMode;
import com.ixmeto.offlinemodule.OfflineModule;
import com.ixmeto.offlinemodule.ModuleContext;
import com.ixmeto.offlinemodule.internal.data.model.MppManifest;

import app.connect.ConnectMode;
import app.console.ConsoleController;

import java.util.concurrent.CancellationException;

import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineScopeKt;
import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.Job;
import kotlinx.coroutines.flow.FlowKt;

/**
 * @file OfflineWebView
 * <b>描述</b>：离线包页面。使用离线模块时，loadUrl 先加载模块，模块加载成功后再打开模块的入口页
 */
public class OfflineWebView extends LoadingPage {

    /**
     * The module this page is served from; set by the host (MiniProgramActivity) before loadUrl.
     * Without it, or in ONLINE mode, every URL loads directly.
     */
    public ModuleContext moduleContext;

    /**
     * The manifest of the module that loaded last; null until a module load succeeds.
     */
    public MppManifest mppManifest;

    public boolean offlineLoaded;

    /**
     * The default is ONLINE with an empty module, so getUseModule stays false until the host sets
     * a real config.
     */
    public BaseWebView.OfflineConfig config = new BaseWebView.OfflineConfig("", ConnectMode.ONLINE, new OfflineModule("", "prod", null));

    public ConsoleController consoleController;

    /**
     * Collects the module's flows; hosts may also run the module context in it. Cancelled by
     * destroy. Immediate on the main thread, so a collector started there sees the module's
     * current state (IDLE, which gives the console its module id) before load moves it on.
     */
    public final CoroutineScope offlineScope = CoroutineScopeKt.plus(CoroutineScopeKt.MainScope(),
            Dispatchers.getMain().getImmediate());

    /**
     * The module context whose flows are collected now, and the two collecting jobs.
     */
    private ModuleContext observedContext;
    private Job loadStateJob;
    private Job candidateJob;

    public OfflineWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public final ModuleContext getModuleContext() {
        return moduleContext;
    }

    public final void setModuleContext(ModuleContext moduleContext) {
        this.moduleContext = moduleContext;
    }

    public final BaseWebView.OfflineConfig getOfflineConfig() {
        return config;
    }

    public final void setOfflineConfig(BaseWebView.OfflineConfig config) {
        this.config = config;
    }

    public final ConsoleController getConsole() {
        return consoleController;
    }

    /**
     * True when a module context is set and the mode is not ONLINE; resource requests are then
     * answered from the module (PageWebViewClient).
     */
    public final boolean getUseModule() {
        // Example: a context with mode AUTO gives true, while the same context with ONLINE gives
        // false, and so does any mode with no context.
        return moduleContext != null && config.mode != ConnectMode.ONLINE;
    }

    /**
     * Collects the module's load states (ModuleStateHandler: progress, entry page, failure) and
     * its candidate manifests (MppManifestCollector: onUpdateReady to JS), once per module
     * context. url is what an AUTO-mode failure falls back to.
     */
    public final void ensureOfflineInitialized(String url) {
        ModuleContext context = moduleContext;
        // There is one subscription per context: calling again with the same context keeps the url
        // given first, because the handler already holds it.
        if (context == null || context == observedContext) {
            return;
        }
        // A new context replaces the old one's collectors, so states from a previous module no
        // longer reach this page.
        if (loadStateJob != null) {
            loadStateJob.cancel((CancellationException) null);
        }
        if (candidateJob != null) {
            candidateJob.cancel((CancellationException) null);
        }
        observedContext = context;
        // The jobs run in offlineScope; once destroy has cancelled that scope, launching here
        // starts no collection.
        loadStateJob = FlowKt.launchIn(FlowKt.onEach(context.getLoadState(), new ModuleStateHandler(this, url, null)),
                offlineScope);
        candidateJob = FlowKt.launchIn(FlowKt.onEach(context.getCandidateModule(), new MppManifestCollector(this, null)),
                offlineScope);
    }

    @Override
    public void loadUrl(String url) {
        // With a module in use, the module is loaded and ModuleStateHandler opens its entry page.
        if (getUseModule()) {
            ensureOfflineInitialized(url);
            // The module is loaded only after the collectors are attached, so its state changes
            // are collected.
            moduleContext.load(config.module);
            return;
        }
        // No module is in use, so the URL goes straight to LoadingPage.
        super.loadUrl(url);
    }

    /**
     * Loads a page URL as it is, without going through the module again.
     */
    public static final void loadPageUrl(OfflineWebView page, String url) {
        page.loadPage(url);
    }

    private void loadPage(String url) {
        // Calls the superclass load directly. Going through this class's loadUrl while a module is
        // in use would start another module load instead of showing the page.
        super.loadUrl(url);
    }

    public static final void callJsApi(OfflineWebView page, String method, Object[] args) {
        page.callHandler(method, args);
    }

    @Override
    public void destroy() {
        // The scope is cancelled before the view is torn down, so no collector acts on a destroyed
        // page.
        CoroutineScopeKt.cancel(offlineScope, (CancellationException) null);
        super.destroy();
    }
}
