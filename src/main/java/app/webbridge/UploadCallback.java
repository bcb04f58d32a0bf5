/*
 * Reports the outcome of a multipart upload to the page and then closes the progress dialog, if
 * one was shown. Replies outside the 2xx range are turned into failures, while 2xx bodies are
 * parsed untyped and returned with code 0. The dialog arrives through a shared ObjectRef, so a
 * null element means no dialog was opened.
 */
package app.webbridge;

import com.google.gson.reflect.TypeToken;
import com.ixmeto.library.entity.BaseResult;

import app.callback.ResultCallback;
import f.j.e.dialog.ProgressDialog;
import app.common.JsonUtils;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref.ObjectRef;

import java.io.IOException;
import java.lang.reflect.Type;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.jetbrains.annotations.NotNull;

public final class UploadCallback implements Callback {
    public final ResultCallback<BaseResult<Object>> callback;
    public final ObjectRef<ProgressDialog> dialogRef;

    public UploadCallback(ResultCallback<BaseResult<Object>> callback, ObjectRef<ProgressDialog> dialogRef) {
        this.callback = callback;
        this.dialogRef = dialogRef;
    }

    @Override
    public void onFailure(@NotNull Call call, @NotNull IOException e) {
        Intrinsics.checkNotNullParameter(call, "call");
        Intrinsics.checkNotNullParameter(e, "e");
        // The result is delivered before the dialog is dismissed. A null element means needLoading
        // was false, so nothing needs closing.
        String message = "图片上传失败：" + e;
        this.callback.onResult(new BaseResult<>(null, "fail", -1, message));
        ProgressDialog dialog = this.dialogRef.element;
        if (dialog != null) {
            dialog.dismiss();
        }

    }

    @Override
    public void onResponse(@NotNull Call call, @NotNull Response response) throws IOException {
        Intrinsics.checkNotNullParameter(call, "call");
        Intrinsics.checkNotNullParameter(response, "response");
        // isSuccessful covers codes 200 to 299. Any other code, e.g. 500, closes the response to
        // release the connection and is reported through onFailure as "HTTP 500", so the dialog is
        // dismissed there as well.
        if (!response.isSuccessful()) {
            response.close();
            onFailure(call, new IOException("HTTP " + response.code()));
            return;
        }
        String data = null;
        ResponseBody body = response.body();
        if (body != null) {
            data = body.string();
        }
        if (data == null) {
            data = "";
        }

        final Type type = (new UploadResultToken()).getType();
        final Object result = JsonUtils.INSTANCE.fromJson(data,type);
        callback.onResult(new BaseResult<>(result, "success", 0, "成功"));

        ProgressDialog dialog = dialogRef.element;
        if (dialog !=null) {
            dialog.dismiss();
        }

    }

    public final class UploadResultToken extends TypeToken<Object> {
    }
}
