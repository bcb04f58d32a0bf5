package app.imageloader;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.luck.picture.lib.PictureExternalPreviewActivity$a$a;
import com.luck.picture.lib.widget.longimage.SubsamplingScaleImageView;

import app.res.DrawableIds;

import f.c.a.k_2;
import f.c.a.o.p.c.i_2;
import f.c.a.o.p.c.l_2;
import f.c.a.o.p.g.c_2;
import f.c.a.s.f_2;
import f.c.a.s.j.e_2;
import f.g.a.a.n1.b;

public class GlideImageLoader implements b {

    public static GlideImageLoader instance;

    @Override
    public void a(Context mContext, String url, final ImageView iv) {
        f.c.a.b.b(mContext).a(Drawable.class).a(url).a(iv);
    }

    @Override
    public void b(Context context, String url, ImageView iv) {
        f.c.a.b.b(context).a(c_2.class).a(k_2.q).a(url).a(iv);
    }

    @Override
    public void c(Context context, String url, ImageView iv) {
        f.c.a.b.b(context).a(Drawable.class).a(url).a(200, 200).b(l_2.c, new i_2()).a(new f_2().a(DrawableIds.picture_image_placeholder)).a(iv);
    }

    @Override
    public void d(Context context, final String url, ImageView iv) {
        f.c.a.b.b(context).d().a(url).a(180, 180).b(l_2.c, new i_2()).a(0.5f).a(new f_2().a(DrawableIds.picture_image_placeholder)).a(new f.c.a.s.j.b(iv) {
            @Override
            public void a(Bitmap resource) {
                Resources r = context.getResources();
                e.j.f.l.a drawable = new e.j.f.l.a(r, resource);
                // round the corners with a radius of 8
                float corner = 8.0F;
                if (drawable.g != corner) {
                    drawable.k = false;
                    drawable.d.setShader(drawable.e);
                    drawable.g = corner;
                    drawable.invalidateSelf();
                }
                iv.setImageDrawable(drawable);
            }
        });
    }

    @Override
    public void a(final Context context, String url, final ImageView imageView, final SubsamplingScaleImageView longImg, final f.g.a.a.s1.f_2 listener) {

        f.c.a.b.b(context).d().a(url).a(new e_2(imageView) {
            @Override
            public void a(Drawable resource) {
                super.b((Bitmap) null);
                imageView.setImageDrawable(resource);
                if (listener != null) {
                    ((PictureExternalPreviewActivity$a$a) listener).this$1.this$0.t();
                }
            }

            @Override
            public void b(Drawable errorDrawable) {
                super.b((Bitmap) null);
                imageView.setImageDrawable(errorDrawable);
                if (listener != null) {
                    PictureExternalPreviewActivity$a$a callback = (PictureExternalPreviewActivity$a$a) listener;
                    int currentItem = callback.this$1.this$0.I.getCurrentItem();
                    f.g.a.a.o1.a localMedia =
                        callback.this$1.this$0.J.get(currentItem);
                    if (TextUtils.equals(callback.val$a, localMedia.g)) {
                        callback.this$1.this$0.B();
                    }
                }
            }


            @Override
            public void a(Object resource) {
                Bitmap bitmap = (Bitmap) resource;
                if (listener != null) {
                    ((PictureExternalPreviewActivity$a$a) listener).this$1.this$0.t();
                }
                if (bitmap != null) {
                    int bmWidth = bitmap.getWidth();
                    int bmHeight = bitmap.getHeight();
                    // images more than three times as high as wide go to the long image view
                    boolean isLongImg = false;
                    if (bmWidth > 0 && bmHeight > 0) {
                        final int bmScale = bmWidth * 3;
                        if (bmHeight > bmScale) {
                            isLongImg = true;
                        }
                    }
                    longImg.setVisibility(isLongImg ? View.VISIBLE : View.GONE);
                    imageView.setVisibility(isLongImg ? View.GONE : View.VISIBLE);
                    if (isLongImg) {
                        longImg.setQuickScaleEnabled(true);
                        longImg.setZoomEnabled(true);
                        longImg.setDoubleTapZoomDuration(100);
                        longImg.setMinimumScaleType(2);
                        longImg.setDoubleTapZoomDpi(2);
                        longImg.a
                                (new f.g.a.a.z1.f.e_2(bitmap, false),
                                        null,
                                        new f.g.a.a.z1.f.f_2(0.0F, new PointF(0.0F, 0.0F), 0));
                    } else {
                        imageView.setImageBitmap(bitmap);
                    }
                }
            }
        });
    }

    public static GlideImageLoader getInstance() {
        if (null == instance) {
            synchronized (GlideImageLoader.class) {
                if (null == instance) {
                    instance = new GlideImageLoader();
                }
                return instance;
            }
        }
        return instance;
    }

}
