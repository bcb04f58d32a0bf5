/*
 * Handles a JavaScript scan request. It reads isFlashLight and isPhotoAlbum, then requests camera
 * permission. Only inside that grant's callback does it request external-storage write permission,
 * so the two prompts run in sequence. When both are granted, a ScanLauncher is handed to
 * AppUtils.run to open the scanner. A refusal at either step answers the callback with -1 and the
 * same failure message.
 */
package app.jsbridge.scan;

import android.webkit.JavascriptInterface;

import com.ixmeto.library.entity.BaseResult;

import app.callback.ResultCallback;
import app.plugin.BasePlugin;
import app.permission.impl.CameraPermission;
import app.permission.impl.ExternalStorageWritePermission;

import app.util.AppUtils;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import kotlin.Unit;

import java.util.Map;

/**
 * 扫描api
 */
public final class ScanApi extends BasePlugin {
    @Override
    public String getPluginName() {
        return "XSScanApi";
    }

    @JavascriptInterface
    public final void scan(JsonObject params, ResultCallback<BaseResult<Map<String, Object>>> callBack) {
        JsonElement flashLightParams = params.get("isFlashLight");
        JsonElement photoAlbumParams = params.get("isPhotoAlbum");
        // Both flags default to true, unlike PermissionApi's isSetting, so empty params {} give
        // flashLight=true and photoAlbum=true.
        boolean flashLight = flashLightParams == null ? true : flashLightParams.getAsBoolean();
        boolean photoAlbum = photoAlbumParams == null ? true : photoAlbumParams.getAsBoolean();
        // Both permission requests pass false as isSetting.
        new CameraPermission().requestPermission(getActivity(), false, cameraGranted -> {
            if ((Boolean) cameraGranted) {
                new ExternalStorageWritePermission().requestPermission(getActivity(), false, storageGranted -> {
                    if ((Boolean) storageGranted) {
                       AppUtils.run(new ScanLauncher(this, flashLight, photoAlbum, callBack));
                    } else {
                        BaseResult result = new BaseResult(null, "fail", -1, "权限获取失败");
                        callBack.onResult(result);
                    }
                    return Unit.INSTANCE;
                });
            } else {
                BaseResult result = new BaseResult(null, "fail", -1, "权限获取失败");
                callBack.onResult(result);
            }
            return Unit.INSTANCE;
        });

    }
}
