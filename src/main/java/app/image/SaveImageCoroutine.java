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
import f.j.e.dialog.ProgressDialog;

import i.m_2;
import i.u.a.p;

import java.net.URL;

/**
 * 保存图片
 */
@i.r.j.a.e_2(c = "com.ixmeto.image.XSImageApi$saveImage$1$1", f = "XSImageApi.kt", l = {}, m = "invokeSuspend")
public final class SaveImageCoroutine extends i.r.j.a.i_2 implements p {
    public final String source;
    public final String base64Data;
    public final ProgressDialog dialog;
    public final ResultCallback<BaseResult<m_2>> callback;
    public final ImageApi api;

    public SaveImageCoroutine(String source, String base64Data, ProgressDialog dialog, ResultCallback<BaseResult<m_2>> callback, ImageApi api, i.r.d_2<? super SaveImageCoroutine> completion) {
        super(2, (i.r.d_2) completion);
        this.source = source;
        this.base64Data = base64Data;
        this.dialog = dialog;
        this.callback = callback;
        this.api = api;
    }

    @Override
    public final Object a(Object $result) {
        f.g.a.a.p1.b.b($result);
        // A null or empty source means the image comes from base64Data; otherwise source is read
        // as a URL.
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
                // Malformed base64 throws here, while undecodable bytes give a null bitmap; both
                // end in the failure result below.
                byte[] decode = Base64.decode(data, Base64.DEFAULT);
                bitmap = BitmapFactory.decodeByteArray(decode, 0, decode.length);
            }catch (Exception e){
                e.printStackTrace();
                Application context = AppEnvDefaults.AppHolder.current();
                String msg = e.getMessage();
                // getMessage() can be null, and the toast then shows an empty string.
                if (msg == null){
                    msg= "";
                }
                f.g.a.a.p1.b.b(new DebugToast(context,msg));
            }
        } else {
            String url = this.source;

            try{
                // Reads the URL synchronously. A network or decode error leaves the bitmap null.
                bitmap = BitmapFactory.decodeStream(new URL(url).openStream());
            }catch (Exception ex){
                ex.printStackTrace();
                Application context = AppEnvDefaults.AppHolder.current();
                String msg = ex.getMessage();
                if (msg == null){
                    msg= "";
                }
                f.g.a.a.p1.b.b(new DebugToast(context,msg));
            }
        }

        // The dialog is dismissed before any result is reported, on every path.
        this.dialog.dismiss();
        if (bitmap == null) {
            this.callback.onResult(new BaseResult<>(null, "fail", -1, "保存失败"));
        } else {
            boolean saved;
            // Saving counts as successful only when saveBitmap returns a non-empty string.
            if (ImageSaver.saveBitmap(this.api.getContext(), bitmap).length() > 0) {
                saved = true;
            } else {
                saved = false;
            }

            if (saved) {
                this.callback.onResult(new BaseResult<>(m_2.a, "success", 0, "成功"));
            } else {
                this.callback.onResult(new BaseResult<>(null, "fail", -1, "保存失败"));
            }
        }

        return m_2.a;
    }

    @Override
    public final i.r.d_2<m_2> b(Object value, i.r.d_2<?> completion) {
        // Creates a fresh instance with the same captured values, bound to the new completion.
        return (i.r.d_2<m_2>) (i.r.d_2) new SaveImageCoroutine(this.source, this.base64Data, this.dialog, this.callback, this.api, (i.r.d_2) completion);
    }

    @Override
    public Object a(Object scope, Object completion) {
        i.r.d_2 continuation = (i.r.d_2) completion;
        // Each call runs a new instance immediately, with m_2.a as its starting result.
        return new SaveImageCoroutine(this.source, this.base64Data, this.dialog, this.callback, this.api, continuation).a(m_2.a);
    }
}
