/*
 * Receives the token from TokenCallback and, when the token is non-empty and the zip exists, posts
 * the zip as a multipart form to LogManager.uploadUrl() with the token as the Authorization
 * header. UploadCallback handles the response and hands the CDN path through a CdnPathForwarder to
 * callback. An empty token or a missing file ends the chain with "" without any request.
 */
package app.common;

import android.app.Application;

import app.res.AppEnvDefaults;

import kotlin.Unit;

import kotlin.jvm.functions.Function1;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import java.io.File;
import java.util.HashMap;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import app.util.AppUtils;

/**
 * Third step: takes the token and uploads the zip at zipPath, reporting the CDN path or "".
 */
public final class UploadZipAction extends Lambda<Unit> implements Function1<String, Unit> {
    public final Function1<? super String, Unit> callback;
    public final String zipPath;
    public final boolean showToast;

    public UploadZipAction(Function1<? super String, Unit> callback, String zipPath, boolean showToast) {
        super(1);
        this.callback = callback;
        this.zipPath = zipPath;
        this.showToast = showToast;
    }

    @Override
    public Unit invoke(String kylinToken) {
        Intrinsics.checkNotNullParameter(kylinToken, "kylinToken");
        // TokenCallback passes "" for every failed token request, so this check stops the upload
        // in those cases.
        if (kylinToken.length() == 0) {
            this.callback.invoke("");
        } else {
            File file = new File(this.zipPath);
            // Built before the file check, so the missing-file case reports through the same
            // forwarder as the upload.
            Function1<String, Unit> onCdnPath = new CdnPathForwarder(this.callback);
            if (!file.exists()) {
                if (this.showToast) {
                    Application app = AppEnvDefaults.getApplication();
                    Intrinsics.checkNotNullParameter(app, "context");
                    Intrinsics.checkNotNullParameter("日志压缩文件不存在，请重试～", "msg");
                    AppUtils.run(new DebugToast(app, "日志压缩文件不存在，请重试～"));
                }
                onCdnPath.invoke("");
            } else {
                HashMap<String, String> headers = new HashMap<>();
                // The token is the whole header value, with no scheme prefix added.
                headers.put("Authorization", kylinToken);
                MultipartBody.Builder builder = new MultipartBody.Builder();
                builder.setType(MultipartBody.FORM);
                String name = file.getName();
                MediaType mediaType = MediaType.parse("application/zip");
                // The file_data field carries the zip under its own file name as application/zip;
                // RequestBody.create with a File reads the file when the request is written.
                builder.addPart(MultipartBody.Part.createFormData("file_data", name, RequestBody.create(mediaType, file)));
                // The source field holds the app's package name as a plain part with no file name
                // or content type.
                builder.addPart(MultipartBody.Part.createFormData("source", null, RequestBody.create(null, AppEnvDefaults.getApplication().getPackageName())));
                HttpHelper.uploadFile(AppEnvDefaults.getApplication(), LogManager.uploadUrl(), headers, builder.build(), new UploadCallback(onCdnPath, this.showToast, file));
            }
        }
        return Unit.INSTANCE;
    }
}
