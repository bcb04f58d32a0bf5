/*
 * Gives JavaScript a way to request one Android permission by name. It reads a type string and an
 * optional isSetting flag from the JSON parameters, maps the name to a permission handler, and
 * asks that handler to request the permission on the plugin's activity. Every early exit replies
 * at once with a "fail" BaseResult with code -1: when type is missing or empty, or when the name
 * is unknown. Otherwise the handler's granted flag decides between a "success" reply with code 0
 * and a "fail" reply.
 */
package app.jsbridge.permission;

import android.webkit.JavascriptInterface;

import com.ixmeto.library.entity.BaseResult;

import app.callback.ResultCallback;
import app.plugin.BasePlugin;
import app.permission.PermissionHandler;
import app.permission.impl.BluetoothPermission;
import app.permission.impl.CameraPermission;
import app.permission.impl.CoarseLocationPermission;
import app.permission.impl.ExternalStorageReadPermission;
import app.permission.impl.ExternalStorageWritePermission;
import app.permission.impl.FineLocationPermission;
import app.permission.impl.NotificationPermission;
import app.permission.impl.PhoneStatePermission;
import app.permission.impl.ExternalStorageReadAltPermission;
import app.permission.impl.RecordAudioPermission;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import kotlin.Unit;

/**
 * 权限Api
 */
public final class PermissionApi extends BasePlugin {
  @JavascriptInterface
  public final void getPermission(JsonObject params, ResultCallback<BaseResult<Unit>> callBack) {
    JsonElement typeParams = params.get("type");
    // Only an absent key gives null here. The value is read with Gson's string conversion, so a
    // JSON number such as 5 becomes "5" and then falls through to the unknown-permission reply.
    String type = typeParams == null ? null : typeParams.getAsString();
    // typeMissing is 1 when type is missing or empty, which fails before any permission is built.
    int typeMissing = 0;
    if (type == null || type.length() == 0) {
      typeMissing = 1;
    }
    if (typeMissing != 0) {
      BaseResult result = new BaseResult(null, "fail", -1, "调用失败，type 为空");
      callBack.onResult(result);
      return;
    }

    JsonElement isSettingParams = params.get("isSetting");
    // Defaults to false when absent and is handed unchanged to requestPermission.
    boolean isSetting = isSettingParams == null ? false : isSettingParams.getAsBoolean();

    // 根据类型名称选择对应的权限
    PermissionHandler permission;
    // Matching is exact and case-sensitive, so "camera" gets the unknown-permission reply.
    // "Location" maps to fine location, and "PhotoAlbum" uses a different storage-read handler
    // than "ReadExternalStorage".
    if ("Camera".equals(type)) {
      permission = new CameraPermission();
    } else if ("Location".equals(type)) {
      permission = new FineLocationPermission();
    } else if ("CoarseLocation".equals(type)) {
      permission = new CoarseLocationPermission();
    } else if ("Notification".equals(type)) {
      permission = new NotificationPermission();
    } else if ("Bluetooth".equals(type)) {
      permission = new BluetoothPermission();
    } else if ("PhotoAlbum".equals(type)) {
      permission = new ExternalStorageReadAltPermission();
    } else if ("ReadPhoneState".equals(type)) {
      permission = new PhoneStatePermission();
    } else if ("WriteExternalStorage".equals(type)) {
      permission = new ExternalStorageWritePermission();
    } else if ("ReadExternalStorage".equals(type)) {
      permission = new ExternalStorageReadPermission();
    } else if ("RecordAudio".equals(type)) {
      permission = new RecordAudioPermission();
    } else {
      permission = null;
    }
    if (permission == null) {
      BaseResult result = new BaseResult(null, "fail", -1, "未知权限");
      callBack.onResult(result);
      return;
    }

    // The handler's callback delivers granted as an Object that is cast to Boolean. The lambda
    // returns Unit because the handler takes a Kotlin function. The failure message starts with
    // the requested name, for example "Camera 权限获取失败".
    permission.requestPermission(getActivity(), isSetting, granted -> {
      if ((Boolean) granted) {
        BaseResult result = new BaseResult(Unit.INSTANCE, "success", 0, "成功");
        callBack.onResult(result);
      } else {
        String msg = type + " 权限获取失败";
        BaseResult result = new BaseResult(null, "fail", -1, msg);
        callBack.onResult(result);
      }
      return Unit.INSTANCE;
    });
  }

  @Override
  public String getPluginName() {
    return "XSPermissionApi";
  }
}
