/*
 * Reduces the token response to one string for the next step: the access_token field of the data
 * object when the status is 200 and the parsed code is 1001, and "" for a network failure, any
 * other status, a missing or unparsable body, another code or an exception. On failure a debug
 * toast can follow when showToast is set. In RequestTokenAction the callback is an
 * UploadZipAction, which treats "" as the signal to stop.
 */
package app.common;

import android.app.Application;

import app.res.AppEnvDefaults;

import com.ixmeto.library.entity.CommonResp;

import com.google.gson.JsonElement;

import kotlin.Unit;

import kotlin.jvm.functions.Function1;

import kotlin.jvm.internal.Intrinsics;

import java.io.IOException;
import java.lang.reflect.Type;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;
import okhttp3.ResponseBody;

import app.util.AppUtils;

public final class TokenCallback implements Callback {
    /**
     * Only controls the debug toasts; callback receives a value either way.
     */
    public final boolean showToast;
    public final Function1<? super String, Unit> callback;

    public TokenCallback(boolean showToast, Function1<? super String, Unit> callback) {
        this.showToast = showToast;
        this.callback = callback;
    }

    @Override
    public void onFailure(Call call, IOException e) {
        Intrinsics.checkNotNullParameter(call, "call");
        Intrinsics.checkNotNullParameter(e, "e");
        // Here the toast comes before callback, while onResponse calls callback first.
        if (this.showToast) {
            Application app = AppEnvDefaults.getApplication();
            Intrinsics.checkNotNullParameter(app, "context");
            Intrinsics.checkNotNullParameter("kylin token 请求失败，请重试", "msg");
            AppUtils.run(new DebugToast(app, "kylin token 请求失败，请重试"));
        }
        this.callback.invoke("");
    }

    @Override
    public void onResponse(Call call, Response response) {
        CommonResp commonResp;
        Intrinsics.checkNotNullParameter(call, "call");
        Intrinsics.checkNotNullParameter(response, "response");
        try {
            // Only 200 is accepted; any other status, other 2xx codes included, closes the
            // response, gives "" and then toasts the status reason phrase.
            if (response.code() != 200) {
                response.close();
                this.callback.invoke("");
                if (this.showToast) {
                    Application app = AppEnvDefaults.getApplication();
                    String message = response.message();
                    Intrinsics.checkNotNullExpressionValue(message, "response.message()");
                    Intrinsics.checkNotNullParameter(app, "context");
                    Intrinsics.checkNotNullParameter(message, "msg");
                    AppUtils.run(new DebugToast(app, message));
                    return;
                }
                return;
            }
            ResponseBody responseBody = response.body();
            String responseBodyString;
            // string() reads the whole body and closes it; with no body, commonResp stays null and
            // the check below treats that as failure.
            if (responseBody == null || (responseBodyString = responseBody.string()) == null) {
                commonResp = null;
            } else {
                Type type = new TokenResponseType().getType();
                Intrinsics.checkNotNullExpressionValue(type, "genType");
                commonResp = JsonUtils.fromJson(responseBodyString, type);
            }
            // 1001 is the only code accepted, so a 200 status with any other code still yields "".
            if (commonResp == null || commonResp.getCode() != 1001) {
                this.callback.invoke("");
                if (this.showToast) {
                    Application app = AppEnvDefaults.getApplication();
                    Intrinsics.checkNotNullParameter(app, "context");
                    Intrinsics.checkNotNullParameter("kylin token 请求失败，请重试", "msg");
                    AppUtils.run(new DebugToast(app, "kylin token 请求失败，请重试"));
                    return;
                }
                return;
            }
            // A missing access_token gives null, passed on as ""; an object or array value makes
            // getAsString throw, and the catch below turns that into "".
            JsonElement jsonElement = commonResp.getData().get("access_token");
            String accessToken = jsonElement == null ? null : jsonElement.getAsString();
            this.callback.invoke(accessToken == null ? "" : accessToken);
        } catch (Exception e) {
            this.callback.invoke("");
            e.printStackTrace();
            if (this.showToast) {
                Application app = AppEnvDefaults.getApplication();
                String message = e.getMessage();
                String toastText = message == null ? "" : message;
                Intrinsics.checkNotNullParameter(app, "context");
                Intrinsics.checkNotNullParameter(toastText, "msg");
                AppUtils.run(new DebugToast(app, toastText));
            }
        }
    }
}
