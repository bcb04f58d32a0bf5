package app.image;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.Environment;

import i.m_2;
import i.u.a.p;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;

/**
 * Takes a frame at the start of the video and saves it as a JPEG in the app's external Pictures
 * directory. Returns the file path, or "" when no frame can be read.
 */
@i.r.j.a.e_2(c = "com.ixmeto.image.XSImageApi$saveVideoThumb$2", f = "XSImageApi.kt", l = {}, m = "invokeSuspend")
public final class SaveVideoThumbCoroutine extends i.r.j.a.i_2 implements p {
   public final f.g.a.a.o1.a video;
   public final ImageApi api;

   public SaveVideoThumbCoroutine(f.g.a.a.o1.a video, ImageApi api, i.r.d_2<? super SaveVideoThumbCoroutine> completion) {
      super(2, (i.r.d_2) completion);
      this.video = video;
      this.api = api;
   }

   @Override
   public Object a(Object scope, Object completion) {
      i.r.d_2 continuation = (i.r.d_2) completion;
      return new SaveVideoThumbCoroutine(this.video, this.api, continuation).a(m_2.a);
   }

   @Override
   public final Object a(Object $result) {
      try {
         f.g.a.a.p1.b.b($result);
         MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
         mediaMetadataRetriever.setDataSource(this.video.h);
         // The time is in microseconds, so 0 asks for the start of the video.
         Bitmap frame = mediaMetadataRetriever.getFrameAtTime(0L);
         if (frame == null) {
            return "";
         } else {
            Bitmap bitmap = frame;
            File file = new File(this.api.getContext().getExternalFilesDir(Environment.DIRECTORY_PICTURES),
                    new StringBuilder("IMG_VIDEO_").append(this.video.f_3).append('_').append(this.video.u).append('_').append(this.video.v).append(".jpg").toString());
            FileOutputStream stream = new FileOutputStream(file);

            try {
               // Quality 50 on the 0–100 scale. The bitmap is recycled right after and must not be
               // used again.
               bitmap.compress(Bitmap.CompressFormat.JPEG, 50, stream);
               bitmap.recycle();
            } catch (Throwable e) {
               try {
                  throw e;
               } finally {
                  f.g.a.a.p1.b.a(stream, e);
               }
            }
            f.g.a.a.p1.b.a((Closeable) stream, (Throwable) null);
            String absolutePath = file.getAbsolutePath();
            return absolutePath;
         }
      } catch (Throwable thrown) {
         // Any throwable, checked or not, is rethrown unchanged to the caller.
         throw sneakyThrow(thrown);
      }
   }

   @Override
   public final i.r.d_2<m_2> b(Object value, i.r.d_2<?> completion) {
      return (i.r.d_2<m_2>) (i.r.d_2) new SaveVideoThumbCoroutine(this.video, this.api, (i.r.d_2) completion);
   }

   // 不声明受检异常而直接重新抛出
   @SuppressWarnings("unchecked")
   private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
      // The cast to T is erased, so the original throwable escapes unwrapped. The RuntimeException
      // return type only lets callers write "throw".
      throw (T) thrown;
   }
}
