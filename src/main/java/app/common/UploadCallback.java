package app.common;

import android.app.Application;

import app.AppHolder;

import com.ixmeto.library.entity.CommonResp;

import f.d.e.JsonElement;

import i.Unit;

import i.u.a.Function1;

import i.u.b.Intrinsics;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Type;

import k.Call;
import k.Callback;
import k.Response;
import k.ResponseBody;

import util.AppUtils;

/**
 * Handles the log upload reply: always deletes the uploaded zip, then reports the CDN path or "".
 */
public final class UploadCallback implements Callback {
    public final Function1<String, Unit> $callback;
    public final boolean $showToast;
    public final File $zipFile;

    public UploadCallback(Function1<? super String, Unit> function1, boolean z, File file) {
        this.$callback = (Function1<String, Unit>) function1;
        this.$showToast = z;
        this.$zipFile = file;
    }

    @Override
    public void onFailure(Call call, IOException iOException) {
        Intrinsics.c(call, "call");
        Intrinsics.c(iOException, "e");
        this.$callback.invoke("");
        if (this.$showToast) {
            Application app = AppHolder.Companion.getApp();
            Intrinsics.c(app, "context");
            Intrinsics.c("日志文件上传失败，请重试～", "msg");
            AppUtils.show(new DebugToast(app, "日志文件上传失败，请重试～"));
        }
        // The zip is removed on network failure too, so a retry has to zip again.
        this.$zipFile.delete();
    }

    @Override
    public void onResponse(Call call, Response response) {
        CommonResp commonResp;
        Intrinsics.c(call, "call");
        Intrinsics.c(response, "response");
        try {
            // Deleted first, before any parsing that may throw, so the file never outlives a
            // reply.
            this.$zipFile.delete();
            if (!(response.code == 200)) {
                if (this.$showToast) {
                    Application app = AppHolder.Companion.getApp();
                    String message = response.message;
                    Intrinsics.b(message, "response.message()");
                    Intrinsics.c(app, "context");
                    Intrinsics.c(message, "msg");
                    AppUtils.show(new DebugToast(app, message));
                }
                this.$callback.invoke("");
                return;
            }
            ResponseBody responseBody = response.body;
            String responseBodyString;
            if (responseBody == null || (responseBodyString = responseBody.string()) == null) {
                commonResp = null;
            } else {
                Type type = new UploadResponseType().getType();
                Intrinsics.b(type, "genType");
                JsonUtils jsonUtils = JsonUtils.INSTANCE;
                commonResp = (CommonResp) JsonUtils.fromJson(responseBodyString, type);
            }
            // Success here is the body's success flag, not the 1001 code used for the token.
            if (commonResp != null && commonResp.getSuccess()) {
                if (this.$showToast) {
                    Application app2 = AppHolder.Companion.getApp();
                    Intrinsics.c(app2, "context");
                    Intrinsics.c("日志上传成功", "msg");
                    AppUtils.show(new DebugToast(app2, "日志上传成功"));
                }
                // The path comes from the "cdnPath" entry of data; a missing or null value reports
                // "".
                JsonElement jsonElement = commonResp.getData().a("cdnPath");
                String cdnPath = jsonElement == null ? null : jsonElement.getAsString();
                this.$callback.invoke(cdnPath == null ? "" : cdnPath);
                return;
            }
            if (this.$showToast) {
                Application app3 = AppHolder.Companion.getApp();
                // commonResp may be null here, and then the toast shows "null".
                String stringPlus = "日志上传失败，请重试" + commonResp;
                Intrinsics.c(app3, "context");
                Intrinsics.c(stringPlus, "msg");
                AppUtils.show(new DebugToast(app3, stringPlus));
            }
            this.$callback.invoke("");
        } catch (Exception e) {
            e.printStackTrace();
            if (this.$showToast) {
                Application app4 = AppHolder.Companion.getApp();
                String message = e.getMessage();
                String orEmpty = message == null ? "" : message;
                Intrinsics.c(app4, "context");
                Intrinsics.c(orEmpty, "msg");
                AppUtils.show(new DebugToast(app4, orEmpty));
            }
            this.$callback.invoke("");
        }
    }
}
