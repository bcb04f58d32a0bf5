/*
 * Continuation for the suspending ImageApi.prepareImage call: it holds the resume label, the
 * result delivered on resumption and one spilled local, and each resumption feeds itself back into
 * prepareImage so the call carries on from its saved state.
 */
package app.image;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;
import kotlin.coroutines.jvm.internal.DebugMetadata;

@DebugMetadata(c = "com.ixmeto.image.XSImageApi", f = "XSImageApi.kt", l = 341, m = "handleResult")
public final class HandleResultContinuation extends ContinuationImpl {
   // 挂起期间暂存的局部变量
   public Object spilledLocal;
   public Object result;
   public int label;
   public final ImageApi api;

   public HandleResultContinuation(ImageApi api, Continuation<? super HandleResultContinuation> completion) {
      super((Continuation) completion);
      this.api = api;
   }

   @Override
   public final Object invokeSuspend(Object result) {
      this.result = result;
      // 标记为从挂起点恢复执行
      this.label |= 0x80000000;
      return this.api.prepareImage(false, null, this);
   }
}
