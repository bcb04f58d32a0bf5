package app.common;

import android.app.Application;

import app.AppHolder;

import i.Unit;

import i.u.a.Function1;

import i.u.b.Intrinsics;
import i.u.b.Lambda;

import java.io.File;
import java.util.HashMap;

import k.MediaType;
import k.MultipartBody;
import k.RequestBody;
import k.d0;

import util.AppUtils;

/**
 * Third step: takes the token and uploads the zip at $zipPath, reporting the CDN path or "".
 */
public final class UploadZipAction extends Lambda implements Function1<String, Unit> {
    public final Function1<String, Unit> $callback;
    public final String $zipPath;
    public final boolean $showToast;

    public UploadZipAction(Function1<? super String, Unit> function1, String str, boolean z) {
        super(1);
        this.$callback = (Function1<String, Unit>) function1;
        this.$zipPath = str;
        this.$showToast = z;
    }

    @Override
    public Unit invoke(String str) {
        String str2 = str;
        Intrinsics.c(str2, "kylinToken");
        // An empty token means the token step failed; the zip is left in place and "" is reported.
        if (str2.length() == 0) {
            this.$callback.invoke("");
        } else {
            LogManager logManager = LogManager.INSTANCE;
            File file = new File(this.$zipPath);
            boolean z = this.$showToast;
            Function1<String, Unit> function1 = new CdnPathForwarder(this.$callback);
            // The zip can be gone between zipping and upload; this reports "" without sending a
            // request.
            if (!file.exists()) {
                if (z) {
                    Application app = AppHolder.Companion.getApp();
                    Intrinsics.c(app, "context");
                    Intrinsics.c("日志压缩文件不存在，请重试～", "msg");
                    AppUtils.show(new DebugToast(app, "日志压缩文件不存在，请重试～"));
                }
                function1.invoke("");
            } else {
                HashMap hashMap = new HashMap();
                // The token is sent as it came, with no scheme prefix.
                hashMap.put("Authorization", str2);
                MultipartBody.Builder builder = new MultipartBody.Builder();
                builder.setType(MultipartBody.f);
                String name = file.getName();
                MediaType mediaType = MediaType.b("application/zip");
                // Form fields: "file_data" carries the zip under its file name, and "source"
                // carries the app package name.
                builder.addPart(MultipartBody.Part.createFormData("file_data", name, new d0(mediaType, file)));
                builder.addPart(MultipartBody.Part.createFormData("source", null, RequestBody.create(null, AppHolder.Companion.getApp().getPackageName())));
                // UploadCallback deletes the zip once the request ends.
                HttpHelper.uploadFile(AppHolder.Companion.getApp(), "https://upload.example/api/uploadLogs", hashMap, builder.build(), new UploadCallback(function1, z, file));
            }
        }
        return Unit.INSTANCE;
    }
}
