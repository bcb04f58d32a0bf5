package app.common;

import android.app.Application;

import app.AppHolder;

import com.ixmeto.library.entity.CommonResp;

import f.d.e.JsonElement;

import i.Unit;

import i.u.a.Function1;

import i.u.b.Intrinsics;

import java.io.IOException;
import java.lang.reflect.Type;

import k.Call;
import k.Callback;
import k.Response;
import k.ResponseBody;

import util.AppUtils;

/**
 * Turns the token reply into exactly one callback call: the access token on success, "" on every
 * failure path, with an optional toast.
 */
public final class TokenCallback implements Callback {
    public final boolean $showToast;
    public final Function1<String, Unit> $callback;

    public TokenCallback(boolean z, Function1<? super String, Unit> function1) {
        this.$showToast = z;
        this.$callback = (Function1<String, Unit>) function1;
    }

    @Override
    public void onFailure(Call call, IOException iOException) {
        Intrinsics.c(call, "call");
        Intrinsics.c(iOException, "e");
        if (this.$showToast) {
            Application app = AppHolder.Companion.getApp();
            Intrinsics.c(app, "context");
            Intrinsics.c("kylin token 请求失败，请重试", "msg");
            AppUtils.show(new DebugToast(app, "kylin token 请求失败，请重试"));
        }
        // Network failures still answer the callback so the upload chain ends.
        this.$callback.invoke("");
    }

    @Override
    public void onResponse(Call call, Response response) {
        CommonResp commonResp;
        Intrinsics.c(call, "call");
        Intrinsics.c(response, "response");
        try {
            // A non-200 reply reports "" before the optional toast shows the HTTP status message.
            if (!(response.code == 200)) {
                this.$callback.invoke("");
                if (this.$showToast) {
                    Application app = AppHolder.Companion.getApp();
                    String message = response.message;
                    Intrinsics.b(message, "response.message()");
                    Intrinsics.c(app, "context");
                    Intrinsics.c(message, "msg");
                    AppUtils.show(new DebugToast(app, message));
                    return;
                }
                return;
            }
            ResponseBody responseBody = response.body;
            String responseBodyString;
            // A missing body leaves commonResp null, which is handled as failure below.
            // ResponseBody.string() reads the whole body and can be called only once.
            if (responseBody == null || (responseBodyString = responseBody.string()) == null) {
                commonResp = null;
            } else {
                Type type = new TokenResponseType().getType();
                Intrinsics.b(type, "genType");
                JsonUtils jsonUtils = JsonUtils.INSTANCE;
                commonResp = (CommonResp) JsonUtils.fromJson(responseBodyString, type);
            }
            // Only a parsed body whose code is 1001 counts as success.
            if (commonResp == null || commonResp.getCode() != 1001) {
                this.$callback.invoke("");
                if (this.$showToast) {
                    Application app2 = AppHolder.Companion.getApp();
                    Intrinsics.c(app2, "context");
                    Intrinsics.c("kylin token 请求失败，请重试", "msg");
                    AppUtils.show(new DebugToast(app2, "kylin token 请求失败，请重试"));
                    return;
                }
                return;
            }
            JsonElement jsonElement = commonResp.getData().a("access_token");
            // A missing or null token value becomes "", so the callback never receives null.
            String accessToken = jsonElement == null ? null : jsonElement.getAsString();
            this.$callback.invoke(accessToken == null ? "" : accessToken);
        } catch (Exception e) {
            this.$callback.invoke("");
            e.printStackTrace();
            if (this.$showToast) {
                Application app3 = AppHolder.Companion.getApp();
                String message = e.getMessage();
                String orEmpty = message == null ? "" : message;
                Intrinsics.c(app3, "context");
                Intrinsics.c(orEmpty, "msg");
                AppUtils.show(new DebugToast(app3, orEmpty));
            }
        }
    }
}
