/*
 * Saves a picture to the device from one of two sources: when source is null or empty it decodes
 * base64Data, otherwise it downloads from source as a URL. Either path turns the bytes into a
 * Bitmap, and a decode or network error is printed, shown through DebugToast and leaves the bitmap
 * null. The progress dialog is then closed and the callback gets success only when ImageSaver
 * returns a non-empty path.
 */
package app.image;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import com.ixmeto.library.entity.BaseResult;

import app.share.media.ImageSaver;
import app.res.AppEnvDefaults;
import app.callback.ResultCallback;
import app.common.DebugToast;
import app.util.AppUtils;
import f.j.e.dialog.ProgressDialog;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.DebugMetadata;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;

import kotlinx.coroutines.CoroutineScope;

import java.io.InputStream;
import java.net.URL;

/**
 * 保存图片
 */
@DebugMetadata(c = "com.ixmeto.image.XSImageApi$saveImage$1$1", f = "XSImageApi.kt", l = {}, m = "invokeSuspend")
public final class SaveImageCoroutine extends SuspendLambda implements Function2<CoroutineScope, Continuation<? super Unit>, Object> {
    public final String source;
    public final String base64Data;
    public final ProgressDialog dialog;
    public final ResultCallback<BaseResult<Unit>> callback;
    public final ImageApi api;

    public SaveImageCoroutine(String source, String base64Data, ProgressDialog dialog, ResultCallback<BaseResult<Unit>> callback, ImageApi api, Continuation<? super SaveImageCoroutine> completion) {
        super(2, (Continuation) completion);
        this.source = source;
        this.base64Data = base64Data;
        this.dialog = dialog;
        this.callback = callback;
        this.api = api;
    }

    @Override
    public final Object invokeSuspend(Object $result) {
        // Rethrows if the coroutine was resumed with a failure, before any work starts.
        ResultKt.throwOnFailure($result);
        CharSequence text = this.source;
        boolean empty;
        if (text != null && text.length() != 0) {
            empty = false;
        } else {
            empty = true;
        }

        Bitmap bitmap = null;
        if (empty) {
            String data = this.base64Data;
            try{
                // Base64.decode throws on malformed input; BitmapFactory returns null for bytes it
                // cannot decode, which later reports a save failure rather than an exception.
                byte[] decode = Base64.decode(data, Base64.DEFAULT);
                bitmap = BitmapFactory.decodeByteArray(decode, 0, decode.length);
            }catch (Exception e){
                e.printStackTrace();
                Application context = AppEnvDefaults.getApplication();
                String msg = e.getMessage();
                // A null exception message becomes an empty string before it reaches the toast.
                if (msg == null){
                    msg= "";
                }
                AppUtils.run(new DebugToast(context,msg));
            }
        } else {
            String url = this.source;

            // The URL is read synchronously on whatever thread runs this coroutine, and
            // try-with-resources closes the stream on success or error.
            try (InputStream stream = new URL(url).openStream()) {
                bitmap = BitmapFactory.decodeStream(stream);
            }catch (Exception ex){
                ex.printStackTrace();
                Application context = AppEnvDefaults.getApplication();
                String msg = ex.getMessage();
                if (msg == null){
                    msg= "";
                }
                AppUtils.run(new DebugToast(context,msg));
            }
        }

        // The dialog is dismissed on every path before the result is reported.
        this.dialog.dismiss();
        if (bitmap == null) {
            this.callback.onResult(new BaseResult<>(null, "fail", -1, "保存失败"));
        } else {
            boolean saved;
            // An empty returned string counts as a failed save: a path of length 0 gives saved
            // false and a fail result with code -1.
            if (ImageSaver.saveBitmap(this.api.getContext(), bitmap).length() > 0) {
                saved = true;
            } else {
                saved = false;
            }

            if (saved) {
                this.callback.onResult(new BaseResult<>(Unit.INSTANCE, "success", 0, "成功"));
            } else {
                this.callback.onResult(new BaseResult<>(null, "fail", -1, "保存失败"));
            }
        }

        return Unit.INSTANCE;
    }

    @Override
    public final Continuation<Unit> create(Object value, Continuation<?> completion) {
        // Builds a fresh instance with the same captured fields for the coroutine machinery; the
        // value argument is not used.
        return (Continuation<Unit>) (Continuation) new SaveImageCoroutine(this.source, this.base64Data, this.dialog, this.callback, this.api, (Continuation) completion);
    }

    @Override
    public Object invoke(CoroutineScope scope, Continuation<? super Unit> completion) {
        Continuation continuation = (Continuation) completion;
        // Each call runs a new instance immediately, with Unit as its starting result.
        return new SaveImageCoroutine(this.source, this.base64Data, this.dialog, this.callback, this.api, continuation).invokeSuspend(Unit.INSTANCE);
    }
}
