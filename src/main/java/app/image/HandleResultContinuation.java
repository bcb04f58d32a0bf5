package app.image;

@i.r.j.a.e_2(c = "com.ixmeto.image.XSImageApi", f = "XSImageApi.kt", l = 341, m = "handleResult")
public final class HandleResultContinuation extends i.r.j.a.c_2 {
   // 挂起期间暂存的局部变量
   public Object spilledLocal;
   public Object result;
   public int label;
   public final ImageApi api;

   public HandleResultContinuation(ImageApi api, i.r.d_2<? super HandleResultContinuation> completion) {
      super((i.r.d_2) completion);
      this.api = api;
   }

   @Override
   public final Object a(Object result) {
      // The resumed value is stored before re-entering prepareImage, which reads it back from this
      // object.
      this.result = result;
      // 标记为从挂起点恢复执行
      this.label |= 0x80000000;
      return ImageApi.prepareImage(this.api, false, null, this);
   }
}
