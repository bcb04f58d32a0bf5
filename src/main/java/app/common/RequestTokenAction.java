/*
 * Given a zip path, posts a JSON credentials body to LogManager.tokenUrl() and hands the answer,
 * through TokenCallback, to an UploadZipAction for that zip. The final result reaches callback
 * only after the token and upload requests finish, while an empty path skips the network and
 * reports "" at once.
 */
package app.common;

import com.google.gson.JsonObject;

import kotlin.Unit;

import kotlin.jvm.functions.Function1;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import org.json.JSONObject;

import java.util.Collections;

public final class RequestTokenAction extends Lambda<Unit> implements Function1<String, Unit> {
    public final Function1<? super String, Unit> callback;
    /**
     * Passed on to TokenCallback and UploadZipAction, where it decides whether they and
     * UploadCallback show their debug toasts.
     */
    public final boolean showToast;

    public RequestTokenAction(Function1<? super String, Unit> callback, boolean showToast) {
        super(1);
        this.callback = callback;
        this.showToast = showToast;
    }

    @Override
    public Unit invoke(String zipPath) {
        try {
            Intrinsics.checkNotNullParameter(zipPath, "zipPath");
            if (zipPath.length() == 0) {
                this.callback.invoke("");
            } else {
                UploadZipAction uploadZipAction = new UploadZipAction(this.callback, zipPath, this.showToast);
                JsonObject jsonObject = new JsonObject();
                jsonObject.addProperty("clientId", "YOUR_CLIENT_ID");
                jsonObject.addProperty("clientSecret", "YOUR_CLIENT_SECRET");
                jsonObject.addProperty("scoped", "YOUR_SCOPE");
                String json = jsonObject.toString();
                // Going through JSON text gives postJson the org.json object it takes; a
                // JSONException from that step leaves invoke unchecked through sneakyThrow.
                HttpHelper.postJson(Collections.<String, String>emptyMap(), new JSONObject(json), LogManager.tokenUrl(), new TokenCallback(this.showToast, uploadZipAction));
            }
            return Unit.INSTANCE;
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    // passes checked exceptions such as JSONException through without declaring them
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
