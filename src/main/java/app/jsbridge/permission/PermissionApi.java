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
  /**
   * Every early return reports through callBack with code -1, so the caller always gets an answer
   * for a bad type.
   */
  @JavascriptInterface
  public final void getPermission(JsonObject params, ResultCallback<BaseResult<Unit>> callBack) {
    JsonElement typeParams = params.get("type");
    String type = typeParams == null ? null : typeParams.getAsString();
    // i is a flag: 1 when type is missing or empty, which fails before any permission is built.
    int i = 0;
    if (type == null || type.length() == 0) {
      i = 1;
    }
    if (i != 0) {
      String str = "调用失败，type 为空";
      BaseResult result = new BaseResult(null, "fail", -1, str);
      callBack.onResult(result);
      return;
    }

    JsonElement bParams = params.get("isSetting");
    // isSetting defaults to false when absent and is passed on as autoRedirect.
    boolean isSetting = bParams == null ? false : bParams.getAsBoolean();

    // 根据类型名称选择对应的权限
    PermissionHandler permission;
    // Type names match case-sensitively; "Location" maps to fine location, "CoarseLocation" to
    // coarse.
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
    // Any type name not listed above ends here.
    if (permission == null) {
      String str = "未知权限";
      BaseResult result = new BaseResult(null, "fail", -1, str);
      callBack.onResult(result);
      return;
    }

    boolean autoRedirect = isSetting;
    permission.requestPermission(getActivity(), autoRedirect, granted -> {
      if ((Boolean) granted) {
        BaseResult result = new BaseResult(Unit.INSTANCE, "success", 0, "成功");
        callBack.onResult(result);
      } else {
        // The failure message names the requested type, e.g. "Camera 权限获取失败".
        StringBuilder sb = new StringBuilder();
         sb.append(type);
         sb.append(" 权限获取失败");
         String msg = sb.toString();
        BaseResult result = new BaseResult(null, "fail", -1, msg);
        callBack.onResult(result);
      }
      // The Kotlin lambda must return Unit.
      return Unit.INSTANCE;
    });
  }

  @Override
  public String getPluginName() {
    return "XSPermissionApi";
  }
}
