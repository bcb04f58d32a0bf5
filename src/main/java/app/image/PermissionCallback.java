/*
 * Runs once a permission request completes. On grant it reads type, isFront and isThumb from the
 * JSON params, builds a picture selector on the host activity with Glide image loading and the
 * custom camera, and hands the selection outcome to a CameraResultHandler. On denial it reports a
 * failure result straight to the callback and opens nothing.
 */
package app.image;

import com.ixmeto.image.entity.ImageResult;
import com.ixmeto.library.entity.BaseResult;

import app.callback.ResultCallback;
import app.imageloader.GlideImageLoader;

import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.luck.picture.lib.PictureSelectionModel;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.camera.CustomCameraType;
import com.luck.picture.lib.config.PictureConfig;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

/**
 * 权限申请结果回调：获得权限后按参数配置并启动选择器，否则回调失败
 */
public final class PermissionCallback extends Lambda<Unit> implements Function1<Boolean, Unit> {
    public final JsonObject params;
    public final ImageApi api;
    public final ResultCallback<BaseResult<ImageResult>> callback;

    public PermissionCallback(JsonObject params, ImageApi api, ResultCallback<BaseResult<ImageResult>> callback) {
        super(1);
        this.params = params;
        this.api = api;
        this.callback = callback;
    }

    @Override
    public Unit invoke(Boolean result) {
        boolean granted = result;
        if (granted) {
            JsonElement typeParam = this.params.get("type");
            // A missing type key falls back to the api's mediaType before it is parsed into a
            // selector media type.
            String type = typeParam != null ? typeParam.getAsString() : null;
            if (type == null) {
                type = this.api.mediaType;
            }

            JsonElement front = this.params.get("isFront");
            // isFront defaults to false and isThumb to true, so compression stays on unless the
            // caller sends isThumb as false.
            boolean frontCamera = front != null ? front.getAsBoolean() : false;
            JsonElement isThumb = this.params.get("isThumb");
            boolean thumbnail = isThumb != null ? isThumb.getAsBoolean() : true;
            AppCompatActivity activity = this.api.getHostActivity();
            PictureSelectionModel picConfig = new PictureSelectionModel(PictureSelector.create(activity), this.api.parseMediaType(type), true);
            picConfig.imageEngine(GlideImageLoader.getInstance());
            picConfig.isCompress(thumbnail);
            picConfig.isAndroidQTransform(true);
            picConfig.isUseCustomCamera(true);
            picConfig.isCameraAroundState(frontCamera);
            picConfig.setButtonFeatures(CustomCameraType.BUTTON_STATE_BOTH);
            // The result handler receives the callback, the api and the same thumbnail flag that
            // set compression above.
            picConfig.forResult(PictureConfig.REQUEST_CAMERA, new CameraResultHandler(this.callback, this.api, thumbnail));
        } else {
            // Denial yields status fail with code -1 and no data, and the selector is never
            // created.
            this.callback.onResult(new BaseResult<>(null, "fail", -1, "权限获取失败"));
        }
        return Unit.INSTANCE;
    }
}
