/*
 * Runs as a coroutine body that turns a list of image sources into local files and opens the
 * system share chooser for them. Any source containing "http" is downloaded, decoded and saved
 * through ImageSaver.saveBitmap. Any other source is taken as a file path as it stands. Once every
 * source has been handled, it dismisses the progress dialog, launches an ACTION_SEND_MULTIPLE
 * chooser with file URIs, records the files in the api's tempFiles and reports success to the
 * callback.
 */
package app.image;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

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
import kotlin.text.StringsKt;

import kotlinx.coroutines.CoroutineScope;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

@DebugMetadata(c = "com.ixmeto.image.XSImageApi$shareImage$1$1", f = "XSImageApi.kt", l = {}, m = "invokeSuspend")
public final class ShareImageTask extends SuspendLambda implements Function2<CoroutineScope, Continuation<? super Unit>, Object> {
    public final ProgressDialog dialog;
    public final ResultCallback<BaseResult<Unit>> callback;
    public final List<String> urls;
    public final ImageApi api;

    @Override
    public Object invoke(CoroutineScope scope, Continuation<? super Unit> continuation) {
        // Builds a fresh instance carrying the same urls, api, dialog and callback and runs it at
        // once, so each invocation starts its loop from an empty file list.
        return new ShareImageTask(this.urls, this.api, this.dialog, this.callback, (Continuation) continuation).invokeSuspend(Unit.INSTANCE);
    }

    public ShareImageTask(List<String> urls, ImageApi api, ProgressDialog dialog, ResultCallback<BaseResult<Unit>> callback, Continuation<? super ShareImageTask> continuation) {
        super(2, (Continuation) continuation);
        this.urls = urls;
        this.api = api;
        this.dialog = dialog;
        this.callback = callback;
    }

    @Override
    public final Continuation<Unit> create(Object value, Continuation<?> completion) {
        return (Continuation) new ShareImageTask(this.urls, this.api, this.dialog, this.callback, (Continuation) completion);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        // Rethrows if the resumed result is a failure; the body has no suspension point, so it
        // runs once straight to its end.
        ResultKt.throwOnFailure(result);
        ArrayList<File> files = new ArrayList<>();
        for (String url : this.urls) {
            Bitmap bitmap = null;
            // The check is case-sensitive and matches "http" anywhere in the string, so https
            // links take this download branch too.
            if (StringsKt.contains(url, "http", false)) {
                try (InputStream stream = new URL(url).openStream()) {
                    bitmap = BitmapFactory.decodeStream(stream);
                } catch (Exception e) {
                    // A failed download leaves bitmap null: the error is printed, its message (or
                    // an empty string when it has none) is shown as a toast, and the loop moves on
                    // to the next source.
                    e.printStackTrace();
                    Application application = AppEnvDefaults.getApplication();
                    String message = e.getMessage();
                    if (message == null) {
                        message = "";
                    }
                    AppUtils.run(new DebugToast(application, message));
                }
                // decodeStream can also return null for data it cannot decode, so a source is
                // dropped from the share whether it failed by exception or by decoding.
                if (bitmap != null) {
                    files.add(new File(ImageSaver.saveBitmap(this.api.getActivity(), bitmap)));
                }
            } else {
                // Non-http entries are not checked for existence; the File is shared exactly as
                // given.
                files.add(new File(url));
            }
        }
        // Dismissed even when nothing was gathered, in which case the chooser receives an empty
        // EXTRA_STREAM list.
        this.dialog.dismiss();
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND_MULTIPLE);
        intent.setType("image/*");
        ArrayList<Uri> uris = new ArrayList<>();
        for (File file : files) {
            uris.add(Uri.fromFile(file));
        }
        intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
        this.api.getActivity().startActivity(Intent.createChooser(intent, ""));
        // Replaces rather than appends, so afterwards tempFiles holds only this share's files,
        // local paths included.
        this.api.tempFiles.clear();
        this.api.tempFiles.addAll(files);
        // Success is reported as soon as the chooser has been started; it does not wait for the
        // user's choice.
        this.callback.onResult(new BaseResult<>(Unit.INSTANCE, "success", 0, "成功"));
        return Unit.INSTANCE;
    }
}
