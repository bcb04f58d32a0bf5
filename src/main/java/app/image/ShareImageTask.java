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
import kotlin.coroutines.intrinsics.CoroutineSingletons;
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
    public final ProgressDialog $loadingDialog;
    public final ResultCallback<BaseResult<Unit>> $this_sendSuccess;
    public final List<String> $urls;
    public final ImageApi this$0;

    @Override
    public Object invoke(CoroutineScope scope, Continuation<? super Unit> continuation) {
        return new ShareImageTask(this.$urls, this.this$0, this.$loadingDialog, this.$this_sendSuccess, (Continuation) continuation).invokeSuspend(Unit.INSTANCE);
    }

    public ShareImageTask(List<String> list, ImageApi imageApi, ProgressDialog progressDialog, ResultCallback<BaseResult<Unit>> resultCallback, Continuation<? super ShareImageTask> continuation) {
        super(2, (Continuation) continuation);
        this.$urls = list;
        this.this$0 = imageApi;
        this.$loadingDialog = progressDialog;
        this.$this_sendSuccess = resultCallback;
    }

    @Override
    public final Continuation<Unit> create(Object value, Continuation<?> completion) {
        return (Continuation) new ShareImageTask(this.$urls, this.this$0, this.$loadingDialog, this.$this_sendSuccess, (Continuation) completion);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        CoroutineSingletons suspended = CoroutineSingletons.COROUTINE_SUSPENDED;
        ResultKt.throwOnFailure(result);
        ArrayList<File> files = new ArrayList<>();
        List<String> list = this.$urls;
        ImageApi imageApi = this.this$0;
        for (String url : list) {
            Bitmap bitmap = null;
            if (StringsKt.contains((CharSequence) url, (CharSequence) "http", false)) {
                try (InputStream stream = new URL(url).openStream()) {
                    bitmap = BitmapFactory.decodeStream(stream);
                } catch (Exception e) {
                    e.printStackTrace();
                    Application application = AppEnvDefaults.getApplication();
                    String message = e.getMessage();
                    if (message == null) {
                        message = "";
                    }
                    AppUtils.run(new DebugToast(application, message));
                }
                if (bitmap != null) {
                    files.add(new File(ImageSaver.saveBitmap(imageApi.getActivity(), bitmap)));
                }
            } else {
                files.add(new File(url));
            }
        }
        this.$loadingDialog.dismiss();
        Intent intent = new Intent();
        intent.setAction("android.intent.action.SEND_MULTIPLE");
        intent.setType("image/*");
        ArrayList<Uri> uris = new ArrayList<>();
        for (File file : files) {
            uris.add(Uri.fromFile(file));
        }
        intent.putParcelableArrayListExtra("android.intent.extra.STREAM", uris);
        this.this$0.getActivity().startActivity(Intent.createChooser(intent, ""));
        this.this$0.tempFiles.clear();
        this.this$0.tempFiles.addAll(files);
        ResultCallback<BaseResult<Unit>> resultCallback = this.$this_sendSuccess;
        resultCallback.onResult(new BaseResult<>(Unit.INSTANCE, "success", 0, "成功"));
        return Unit.INSTANCE;
    }
}
