/*
 * Extracts a frame at time 0 of a local video as a JPEG in the app's external Pictures folder and
 * yields the file's absolute path, or an empty string when no frame can be read. Any error,
 * checked or not, is rethrown unchanged out of invokeSuspend.
 */
package app.image;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.Environment;

import com.luck.picture.lib.entity.LocalMedia;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.DebugMetadata;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.io.CloseableKt;
import kotlin.jvm.functions.Function2;

import kotlinx.coroutines.CoroutineScope;

import java.io.File;
import java.io.FileOutputStream;

@DebugMetadata(c = "com.ixmeto.image.XSImageApi$saveVideoThumb$2", f = "XSImageApi.kt", l = {}, m = "invokeSuspend")
public final class SaveVideoThumbCoroutine extends SuspendLambda implements Function2<CoroutineScope, Continuation<? super String>, Object> {
   public final LocalMedia video;
   public final ImageApi api;

   public SaveVideoThumbCoroutine(LocalMedia video, ImageApi api, Continuation<? super SaveVideoThumbCoroutine> completion) {
      super(2, (Continuation) completion);
      this.video = video;
      this.api = api;
   }

   @Override
   public Object invoke(CoroutineScope scope, Continuation<? super String> completion) {
      Continuation continuation = (Continuation) completion;
      return new SaveVideoThumbCoroutine(this.video, this.api, continuation).invokeSuspend(Unit.INSTANCE);
   }

   @Override
   public final Object invokeSuspend(Object $result) {
      try {
         ResultKt.throwOnFailure($result);
         MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
         Bitmap frame;
         try {
            // The retriever reads from the media's real path and is released in finally even when
            // setDataSource or frame extraction throws.
            mediaMetadataRetriever.setDataSource(this.video.getRealPath());
            frame = mediaMetadataRetriever.getFrameAtTime(0L);
         } finally {
            mediaMetadataRetriever.release();
         }
         if (frame == null) {
            // An empty string, not null, is the result when no frame is available.
            return "";
         } else {
            // The name comes from id, width and height: id 42 at 1080 by 1920 gives
            // IMG_VIDEO_42_1080_1920.jpg, so a repeat call for the same video overwrites the same
            // file.
            File file = new File(this.api.getContext().getExternalFilesDir(Environment.DIRECTORY_PICTURES),
                    new StringBuilder("IMG_VIDEO_").append(this.video.getId()).append('_').append(this.video.getWidth()).append('_').append(this.video.getHeight()).append(".jpg").toString());
            FileOutputStream stream = new FileOutputStream(file);

            try {
               // JPEG quality is 50 out of 100, and the bitmap is recycled once written.
               frame.compress(Bitmap.CompressFormat.JPEG, 50, stream);
               frame.recycle();
            } catch (Throwable e) {
               try {
                  throw e;
               } finally {
                  // closeFinally closes the stream and attaches any close error to e as suppressed
                  // before e propagates.
                  CloseableKt.closeFinally(stream, e);
               }
            }
            CloseableKt.closeFinally(stream, null);
            return file.getAbsolutePath();
         }
      } catch (Throwable thrown) {
         throw sneakyThrow(thrown);
      }
   }

   @Override
   public final Continuation<Unit> create(Object value, Continuation<?> completion) {
      return (Continuation<Unit>) (Continuation) new SaveVideoThumbCoroutine(this.video, this.api, (Continuation) completion);
   }

   // 不声明受检异常而直接重新抛出
   @SuppressWarnings("unchecked")
   private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
      // Erasure removes the cast at runtime, so the original throwable leaves as it is, and
      // callers write throw sneakyThrow(...) to satisfy the compiler.
      throw (T) thrown;
   }
}
