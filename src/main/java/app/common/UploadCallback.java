/*
 * Reduces the upload response to a CDN path for callback: the cdnPath field of the data object
 * when the status is 200 and the parsed body's success flag is set, and "" for a network failure,
 * any other status, a missing, unparsable or unsuccessful body, or an exception. onResponse
 * deletes the uploaded zip before reading anything, and onFailure deletes it after reporting "".
 * Success and failure toasts appear only when showToast is set.
 */
package app.common;

import android.app.Application;

import app.res.AppEnvDefaults;

import com.ixmeto.library.entity.CommonResp;

import com.google.gson.JsonElement;

import kotlin.Unit;

import kotlin.jvm.functions.Function1;

import kotlin.jvm.internal.Intrinsics;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Type;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;
import okhttp3.ResponseBody;

import app.util.AppUtils;

public final class UploadCallback implements Callback {
    public final Function1<? super String, Unit> callback;
    public final boolean showToast;
    /**
     * The uploaded zip; this callback deletes it, so uploading again needs a new zip.
     */
    public final File zipFile;

    public UploadCallback(Function1<? super String, Unit> callback, boolean showToast, File zipFile) {
        this.callback = callback;
        this.showToast = showToast;
        this.zipFile = zipFile;
    }

    @Override
    public void onFailure(Call call, IOException e) {
        Intrinsics.checkNotNullParameter(call, "call");
        Intrinsics.checkNotNullParameter(e, "e");
        this.callback.invoke("");
        if (this.showToast) {
            Application app = AppEnvDefaults.getApplication();
            Intrinsics.checkNotNullParameter(app, "context");
            Intrinsics.checkNotNullParameter("日志文件上传失败，请重试～", "msg");
            AppUtils.run(new DebugToast(app, "日志文件上传失败，请重试～"));
        }
        this.zipFile.delete();
    }

    @Override
    public void onResponse(Call call, Response response) {
        CommonResp commonResp;
        Intrinsics.checkNotNullParameter(call, "call");
        Intrinsics.checkNotNullParameter(response, "response");
        try {
            // Deleted before the status is checked, so every response path, successful or not,
            // removes the zip.
            this.zipFile.delete();
            // Any status other than 200 toasts the reason phrase before callback gets "", the
            // reverse of TokenCallback's order.
            if (response.code() != 200) {
                response.close();
                if (this.showToast) {
                    Application app = AppEnvDefaults.getApplication();
                    String message = response.message();
                    Intrinsics.checkNotNullExpressionValue(message, "response.message()");
                    Intrinsics.checkNotNullParameter(app, "context");
                    Intrinsics.checkNotNullParameter(message, "msg");
                    AppUtils.run(new DebugToast(app, message));
                }
                this.callback.invoke("");
                return;
            }
            ResponseBody responseBody = response.body();
            String responseBodyString;
            // string() reads the whole body and closes it; with no body, commonResp stays null and
            // counts as failure.
            if (responseBody == null || (responseBodyString = responseBody.string()) == null) {
                commonResp = null;
            } else {
                Type type = new UploadResponseType().getType();
                Intrinsics.checkNotNullExpressionValue(type, "genType");
                commonResp = JsonUtils.fromJson(responseBodyString, type);
            }
            // Success comes from the body's success flag, not from a code as in TokenCallback.
            if (commonResp != null && commonResp.getSuccess()) {
                if (this.showToast) {
                    Application app = AppEnvDefaults.getApplication();
                    Intrinsics.checkNotNullParameter(app, "context");
                    Intrinsics.checkNotNullParameter("日志上传成功", "msg");
                    AppUtils.run(new DebugToast(app, "日志上传成功"));
                }
                // A missing cdnPath still gets the success toast but reaches callback as "".
                JsonElement jsonElement = commonResp.getData().get("cdnPath");
                String cdnPath = jsonElement == null ? null : jsonElement.getAsString();
                this.callback.invoke(cdnPath == null ? "" : cdnPath);
                return;
            }
            if (this.showToast) {
                Application app = AppEnvDefaults.getApplication();
                // A null commonResp is printed as the word null in this text.
                String toastText = "日志上传失败，请重试" + commonResp;
                Intrinsics.checkNotNullParameter(app, "context");
                Intrinsics.checkNotNullParameter(toastText, "msg");
                AppUtils.run(new DebugToast(app, toastText));
            }
            this.callback.invoke("");
        } catch (Exception e) {
            e.printStackTrace();
            if (this.showToast) {
                Application app = AppEnvDefaults.getApplication();
                String message = e.getMessage();
                String toastText = message == null ? "" : message;
                Intrinsics.checkNotNullParameter(app, "context");
                Intrinsics.checkNotNullParameter(toastText, "msg");
                AppUtils.run(new DebugToast(app, toastText));
            }
            this.callback.invoke("");
        }
    }
}
