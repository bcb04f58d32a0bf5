package app.image;

import com.ixmeto.image.entity.ImageResult;
import com.ixmeto.library.entity.BaseResult;

import app.callback.ResultCallback;
import app.imageloader.GlideImageLoader;

import f.d.e.o;
import f.d.e.r;
import f.g.a.a.m0;
import f.g.a.a.n0;

import i.m_2;
import i.u.a.l_2;
import i.u.b.k_2;

/**
 * 权限申请结果回调：获得权限后按参数配置并启动选择器，否则回调失败
 */
public final class PermissionCallback extends k_2 implements l_2 {
    public final r params;
    public final ImageApi api;
    public final ResultCallback<BaseResult<ImageResult>> callback;

    public PermissionCallback(r params, ImageApi api, ResultCallback<BaseResult<ImageResult>> callback) {
        super(1);
        this.params = params;
        this.api = api;
        this.callback = callback;
    }

    @Override
    public Object c(Object result) {
        // The result is the permission outcome boxed as a Boolean; a null would throw here on
        // unboxing.
        boolean granted = (Boolean) result;
        if (granted) {
            o typeParam = this.params.a("type");
            String type = typeParam != null ? typeParam.l() : null;
            // When the "type" parameter is missing, the api's mediaType is used.
            if (type == null) {
                type = this.api.mediaType;
            }

            o front = this.params.a("isFront");
            // When absent, isFront defaults to false and isThumb defaults to true.
            boolean frontCamera = front != null ? front.b() : false;
            o isThumb = this.params.a("isThumb");
            boolean thumbnail = isThumb != null ? isThumb.b() : true;
            e.b.k.g_2 activity = this.api.getHostActivity();
            m0 picConfig = new m0(new n0(activity), ImageApi.parseMediaType(this.api, type), true);
            picConfig.a(GlideImageLoader.getInstance());
            f.g.a.a.k1.a config = picConfig.a_4;
            // The same thumbnail flag is also handed to CameraResultHandler, so config and handler
            // agree.
            config.Y = thumbnail;
            config.v = true;
            picConfig.a(true);
            picConfig.a_4.u = frontCamera;
            picConfig.a(259);
            picConfig.a(new CameraResultHandler(this.callback, this.api, thumbnail));
        } else {
            // A denied permission reports code -1 and opens nothing.
            this.callback.onResult(new BaseResult<>(null, "fail", -1, "权限获取失败"));
        }
        return m_2.a;
    }
}
