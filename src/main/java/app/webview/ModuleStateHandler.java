/*
 * Coroutine block that reacts to each LoadState emitted while an offline module loads for an
 * OfflineWebView page. create copies page and url into a new instance that holds the emitted
 * state. invoke then runs that instance straight away, and it never suspends. IDLE records the
 * module id on the console, and LOADING shows scaled progress. Succeed loads the manifest entry
 * url plus the configured suffix and marks the page as offline-loaded. Failed either falls back to
 * the raw url or shows an error.
 */
package app.webview;

import com.ixmeto.offlinemodule.ModuleContext;
import com.ixmeto.offlinemodule.internal.data.loader.FailedReason;
import com.ixmeto.offlinemodule.internal.data.loader.LoadState;
import com.ixmeto.offlinemodule.internal.data.model.MppManifest;

import app.common.JsonUtils;
import app.common.AppLogger;
import app.connect.ConnectMode;
import app.console.ConsoleController;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.DebugMetadata;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

@DebugMetadata(c = "com.ixmeto.library.container.OfflineWebView$ensureOfflineInitialized$1", f = "OfflineWebView.kt", l = {}, m = "invokeSuspend")
public final class ModuleStateHandler extends SuspendLambda implements Function2<LoadState, Continuation<? super Unit>, Object> {

    public final OfflineWebView page;
    public final String url;

    // Holds the emitted LoadState; create sets it before invokeSuspend casts and reads it.
    public Object state;

    public ModuleStateHandler(OfflineWebView page, String url, Continuation<? super ModuleStateHandler> continuation) {
        super(2, (Continuation) continuation);
        this.page = page;
        this.url = url;
    }

    @Override
    public final Continuation<Unit> create(Object value, Continuation<?> continuation) {
        ModuleStateHandler handler = new ModuleStateHandler(page, url, (Continuation) continuation);
        handler.state = value;
        return (Continuation<Unit>) (Continuation) handler;
    }

    @Override
    public final Object invoke(LoadState loadState, Continuation<? super Unit> continuation) {
        return ((ModuleStateHandler) (Object) create(loadState, continuation)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        // If the coroutine was resumed with a failure, this rethrows it before any state is
        // handled.
        ResultKt.throwOnFailure(result);

        LoadState loadState = (LoadState) this.state;

        AppLogger.debug(AppLogger.tag(page) + " moduleContext state=" + loadState + ", progress="
                + loadState.getProgress(), null, false);
        if (loadState instanceof LoadState.IDLE) {
            ConsoleController console = page.getConsole();
            // The console is optional, but the module context must be non-null here; checkNotNull
            // throws otherwise.
            if (console != null) {
                ModuleContext moduleContext = page.getModuleContext();
                Intrinsics.checkNotNull(moduleContext);
                String moduleId = moduleContext.moduleId();
                Intrinsics.checkNotNullParameter(moduleId, "id");
                console.moduleId = moduleId;
            }
        } else if (loadState instanceof LoadState.LOADING) {
            // Loader progress is scaled to 70 percent and truncated, so a progress of 50 shows 35
            // and 99 shows 69. Mask 4 only forces showFull to false, so the progress description
            // is used as given and must be non-null.
            LoadingPage.showLoading(page, (int) (loadState.getProgress() * 0.7), loadState.getProgressDesc(),
                    false, 4, null);
        } else if (loadState instanceof LoadState.Succeed) {
            ConsoleController console = page.getConsole();
            if (console != null) {
                ModuleContext moduleContext = page.getModuleContext();
                Intrinsics.checkNotNull(moduleContext);
                console.currentModule = moduleContext.currentModule();
            }
            // 离线模块加载成功
            ModuleContext moduleContext = page.getModuleContext();
            Intrinsics.checkNotNull(moduleContext);
            // The manifest is stored on the page before the load, and the success log below reads
            // it back from there.
            page.mppManifest = moduleContext.currentModule().getMppManifest();
            StringBuilder sb = new StringBuilder();
            MppManifest mppManifest = page.mppManifest;
            // Example: an entry url of a/index.html with the suffix ?x=1 loads a/index.html?x=1.
            // With no manifest, StringBuilder appends the text null before the suffix.
            sb.append(mppManifest != null ? mppManifest.getEntryUrl() : null);
            sb.append(page.getOfflineConfig().urlSuffix);
            OfflineWebView.loadPageUrl(page, sb.toString());
            page.offlineLoaded = true;
            MppManifest currentManifest = page.mppManifest;
            AppLogger.debug(AppLogger.tag(page) + " moduleContext success currentModule: "
                    + (currentManifest != null ? JsonUtils.toJson(currentManifest) : null), null, false);
        } else if (loadState instanceof LoadState.Failed) {
            // The fallback applies only to an unregistered module in AUTO mode; every other
            // failure shows the reason's message.
            if ((loadState.getFailedReason() instanceof FailedReason.NotRegistered)
                    && page.getOfflineConfig().mode == ConnectMode.AUTO) {
                // The case-sensitive prefix test also accepts https urls, while an upper-case
                // scheme or a relative path goes to the error branch.
                if (StringsKt.startsWith(url, "http", false)) {
                    OfflineWebView.loadPageUrl(page, url);
                    AppLogger.debug(AppLogger.tag(page) + " moduleContext fail mode auto loadUrl", null,
                            false);
                } else {
                    page.showError("跳转地址不正确");
                    AppLogger.debug(AppLogger.tag(page) + " moduleContext fail mode auto error url", null,
                            false);
                }
            } else {
                // 加载错误
                page.showError(loadState.getFailedReason().getMessage());
                AppLogger.debug(AppLogger.tag(page) + " moduleContext fail:" + loadState.getFailedReason()
                        .getMessage(), null, false);
            }
        }

        return Unit.INSTANCE;
    }
}
