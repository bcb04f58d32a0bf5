/*
 * Implements the picture selector's image engine by loading URLs into image views through Glide,
 * with plain, GIF, grid-thumbnail and folder-cover variants. Grid and folder loads downscale,
 * center-crop and show a placeholder until the image arrives. The full-size load decodes a bitmap
 * and uses its aspect ratio to show it either in the ordinary image view or in the subsampling
 * view used for very tall images. It reports loading state to an optional callback. getInstance
 * offers a lazily created shared instance.
 */
package app.imageloader;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.bumptech.glide.request.target.ImageViewTarget;
import com.luck.picture.lib.engine.ImageEngine;
import com.luck.picture.lib.listener.OnImageCompleteCallback;
import com.luck.picture.lib.widget.longimage.ImageSource;
import com.luck.picture.lib.widget.longimage.ImageViewState;
import com.luck.picture.lib.widget.longimage.SubsamplingScaleImageView;

import com.ixlelin.stockManager.android.R;

public class GlideImageLoader implements ImageEngine {

    public static GlideImageLoader instance;

    @Override
    public void loadImage(Context context, String url, final ImageView iv) {
        // Requesting a Drawable lets Glide choose the decoded form, so both still and animated
        // formats can load through this path.
        Glide.with(context).as(Drawable.class).load(url).into(iv);
    }

    public void loadAsGifImage(Context context, String url, ImageView iv) {
        Glide.with(context).asGif().load(url).into(iv);
    }

    @Override
    public void loadGridImage(Context context, String url, ImageView iv) {
        // Decodes at most 200 by 200 pixels and center-crops to fill the cell; the placeholder
        // stays until the load finishes.
        Glide.with(context).as(Drawable.class).load(url).override(200, 200).centerCrop().apply(new RequestOptions().placeholder(R.drawable.picture_image_placeholder)).into(iv);
    }

    @Override
    public void loadFolderImage(Context context, final String url, ImageView iv) {
        // The 180 by 180 override is scaled by sizeMultiplier 0.5, so roughly 90 by 90 pixels are
        // decoded for each folder cover.
        Glide.with(context).asBitmap().load(url).override(180, 180).centerCrop().sizeMultiplier(0.5f).apply(new RequestOptions().placeholder(R.drawable.picture_image_placeholder)).into(new BitmapImageViewTarget(iv) {
            @Override
            protected void setResource(Bitmap resource) {
                // The bitmap is wrapped in a rounded drawable rather than set directly, so its
                // corners are clipped when it is drawn.
                Resources resources = context.getResources();
                RoundedBitmapDrawable drawable = RoundedBitmapDrawableFactory.create(resources, resource);
                // round the corners with a radius of 8
                float corner = 8.0F;
                drawable.setCornerRadius(corner);
                iv.setImageDrawable(drawable);
            }
        });
    }

    @Override
    public void loadImage(final Context context, String url, final ImageView imageView, final SubsamplingScaleImageView longImg, final OnImageCompleteCallback listener) {

        // A bitmap rather than a drawable is requested because setResource reads its pixel width
        // and height to choose between the two views.
        Glide.with(context).asBitmap().load(url).into(new ImageViewTarget<Bitmap>(imageView) {
            @Override
            public void onLoadStarted(Drawable resource) {
                // The default target handling runs first; then the placeholder, which may be null,
                // is shown, and the callback is told that loading began.
                super.onLoadStarted(resource);
                imageView.setImageDrawable(resource);
                if (listener != null) {
                    listener.onShowLoading();
                }
            }

            @Override
            public void onLoadFailed(Drawable errorDrawable) {
                super.onLoadFailed(errorDrawable);
                // On failure the error drawable replaces the image and loading is hidden; the
                // visibility of the long image view is left unchanged.
                imageView.setImageDrawable(errorDrawable);
                if (listener != null) {
                    listener.onHideLoading();
                }
            }


            @Override
            protected void setResource(Bitmap resource) {
                // Loading is hidden before the null check, so the callback gets onHideLoading even
                // when no bitmap arrives.
                if (listener != null) {
                    listener.onHideLoading();
                }
                if (resource != null) {
                    int bmWidth = resource.getWidth();
                    int bmHeight = resource.getHeight();
                    // images more than three times as high as wide go to the long image view
                    boolean isLongImg = false;
                    // Bitmaps with a zero side stay on the ordinary view. Example: 1000 wide by
                    // 3500 high gives 3500 > 3000, so it is long, while 1000 by 3000 is not,
                    // because the height must exceed three times the width.
                    if (bmWidth > 0 && bmHeight > 0) {
                        final int bmScale = bmWidth * 3;
                        if (bmHeight > bmScale) {
                            isLongImg = true;
                        }
                    }
                    // Exactly one of the two views is made visible, so a view left visible by an
                    // earlier long image is hidden again for a normal image.
                    longImg.setVisibility(isLongImg ? View.VISIBLE : View.GONE);
                    imageView.setVisibility(isLongImg ? View.GONE : View.VISIBLE);
                    if (isLongImg) {
                        longImg.setQuickScaleEnabled(true);
                        longImg.setZoomEnabled(true);
                        longImg.setDoubleTapZoomDuration(100);
                        longImg.setMinimumScaleType(SubsamplingScaleImageView.SCALE_TYPE_CENTER_CROP);
                        longImg.setDoubleTapZoomDpi(2);
                        // The initial state puts the center at the source origin with no rotation,
                        // so display starts near the image's top-left rather than its middle.
                        longImg.setImage
                                (ImageSource.bitmap(resource),
                                        null,
                                        new ImageViewState(0.0F, new PointF(0.0F, 0.0F), SubsamplingScaleImageView.ORIENTATION_0));
                    } else {
                        imageView.setImageBitmap(resource);
                    }
                }
            }
        });
    }

    /**
     * Double-checked creation: the outer check skips locking once an instance exists, and the
     * inner check stops two threads that both saw null from each creating one.
     */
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
