/*
 * Coroutine block run for each candidate MppManifest emitted for an OfflineWebView. A non-null
 * manifest is serialized to JSON and turned into a map, and its resourceMap and ruleMap entries
 * are removed. The map is wrapped in a BaseResult with code 0 and passed to
 * XSMiniProgramApi.onUpdateReady in the page as a single JSON-string argument. A null manifest is
 * only logged.
 */
package app.webview;

import com.ixmeto.library.entity.BaseResult;
import com.ixmeto.offlinemodule.internal.data.model.MppManifest;

import app.common.JsonUtils;
import app.common.AppLogger;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.DebugMetadata;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;

import java.util.Map;

import org.json.JSONObject;

@DebugMetadata(c = "com.ixmeto.library.container.OfflineWebView$ensureOfflineInitialized$2", f = "OfflineWebView.kt", l = {}, m = "invokeSuspend")
public final class MppManifestCollector extends SuspendLambda implements Function2<MppManifest, Continuation<? super Unit>, Object> {

    public final OfflineWebView page;

    // Set by create from the emitted value before invokeSuspend reads it.
    public Object manifest;

    public MppManifestCollector(OfflineWebView page, Continuation<? super MppManifestCollector> continuation) {
        super(2, (Continuation) continuation);
        this.page = page;
    }

    @Override
    public final Continuation<Unit> create(Object value, Continuation<?> continuation) {
        MppManifestCollector collector = new MppManifestCollector(page, (Continuation) continuation);
        collector.manifest = value;
        return (Continuation<Unit>) (Continuation) collector;
    }

    @Override
    public final Object invoke(MppManifest mppManifest, Continuation<? super Unit> continuation) {
        return ((MppManifestCollector) (Object) create(mppManifest, continuation)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        try {
            ResultKt.throwOnFailure(result);

            MppManifest mppManifest = (MppManifest) this.manifest;
            if (mppManifest != null) {
                AppLogger.info(AppLogger.tag(page) + " candidateModule is invoke mppManifest is " + mppManifest,
                        null, false);
                // Round-tripping through JSONObject yields a map whose keys can be removed before
                // sending.
                Map<String, String> map = JsonUtils.toMap(
                        new JSONObject(JsonUtils.toJson(mppManifest)));
                map.remove("resourceMap");
                map.remove("ruleMap");
                // Exactly one argument is sent: the whole BaseResult as a JSON string.
                Object[] args = new Object[1];
                args[0] =
                        JsonUtils.toJson(new BaseResult(map, "success", 0, "成功"));
                OfflineWebView.callJsApi(page, "XSMiniProgramApi.onUpdateReady", args);
            } else {
                AppLogger.info(AppLogger.tag(page) + " candidateModule is invoke mppManifest is null", null,
                        false);
            }
            return Unit.INSTANCE;
        } catch (Throwable throwable) {
            // Any throwable, including checked JSON exceptions, is rethrown unchanged. The throw
            // keyword is there only so the compiler accepts the path; sneakyThrow never returns.
            throw sneakyThrow(throwable);
        }
    }

    // 不经包装地重新抛出受检异常（如 JSONException）
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased at run time, so the original throwable is thrown as is, without
        // wrapping.
        throw (T) thrown;
    }
}
