/*
 * Bridges location lookup and map navigation to JavaScript. getLocation sets the AMap privacy
 * flags, requests fine-location permission and, once it is granted, starts a single high-accuracy
 * fix whose listener passes the result to handleLocation. handleLocation flattens the AMapLocation
 * into a key/value map and sends it through the same callback. openMapNavigation checks the
 * coordinates, hands a map-app chooser to AppUtils.run and reports success at once. Results carry
 * status "success" with code 0, or "fail" with code -1 and a message.
 */
package app.bridge;

import android.webkit.JavascriptInterface;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.ixmeto.library.entity.BaseResult;

import app.plugin.BasePlugin;
import app.callback.ResultCallback;
import app.common.AppLogger;
import app.permission.impl.FineLocationPermission;
import app.navigation.MapNavigator;
import app.util.AppUtils;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import java.util.HashMap;
import java.util.Map;

public final class LocationBridge extends BasePlugin {
    @Override
    public String getPluginName() {
        return "XSLocationApi";
    }

    @JavascriptInterface
    public final void getLocation(JsonObject params, ResultCallback<BaseResult<Map<String, Object>>> callBack) {
        JsonElement timeout = params.get("timeout");
        int timeoutSeconds = timeout != null ? timeout.getAsInt() : 30; // 未传 timeout 时默认超时时间为 30 秒
        // Both privacy calls come before the client is built in the permission callback, because
        // the AMap SDK requires privacy consent to be recorded before an AMapLocationClient can be
        // created.
        AMapLocationClient.updatePrivacyShow(getActivity(), true, true);
        AMapLocationClient.updatePrivacyAgree(getActivity(), true);
        // 定位权限请求结果回调
        final class LocationPermissionCallback extends Lambda implements Function1 {
            LocationPermissionCallback() {
                super(1);
            }

            @Override
            public Object invoke(Object granted) {
                // The argument is a boxed Boolean; a denial falls through to the "permission
                // failed" result below.
                if ((Boolean) granted) {
                    try {
                        AMapLocationClient aMapLocationClient = new AMapLocationClient(getContext());
                        AMapLocationClientOption aMapLocationClientOption = new AMapLocationClientOption();
                        // Single-shot request: the client delivers one fix, which is why the
                        // listener destroys it after its first call.
                        aMapLocationClientOption.setOnceLocation(true);
                        aMapLocationClientOption.setOnceLocationLatest(true);
                        aMapLocationClientOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
                        // Seconds are converted to milliseconds, widened to long before
                        // multiplying so large values cannot overflow int; the default 30 gives
                        // 30000 ms.
                        aMapLocationClientOption.setHttpTimeOut(((long) timeoutSeconds) * 1000);
                        aMapLocationClient.setLocationOption(aMapLocationClientOption);
                        // Results arrive asynchronously in handleLocation and are not returned
                        // from this method; the client is destroyed once it has answered.
                        aMapLocationClient.setLocationListener(aMapLocation -> {
                            handleLocation(LocationBridge.this, callBack, aMapLocation);
                            aMapLocationClient.onDestroy();
                        });
                        aMapLocationClient.startLocation();
                    } catch (Exception exception) {
                        // Building or starting the client can throw; an exception without a
                        // message still yields a readable fail result.
                        String message = exception.getMessage();
                        if (message == null) {
                            message = "执行定位出错";
                        }
                        callBack.onResult(new BaseResult<>(null, "fail", -1, message));
                    }
                } else {
                    callBack.onResult(new BaseResult<>(null, "fail", -1, "权限获取失败"));
                }
                return Unit.INSTANCE;
            }
        }
        // getLocation returns right after this request; every result reaches callBack later, from
        // the permission callback or the location listener.
        new FineLocationPermission().requestPermission(getActivity(), false, new LocationPermissionCallback());
    }

    /**
     * Offers the map apps (Baidu, AMap, Tencent) for a route to "longitude"/"latitude" in a bottom
     * sheet; the chosen app is opened by MapNavigator. "tencentReferer" defaults to the package
     * name.
     */
    @JavascriptInterface
    public final void openMapNavigation(JsonObject params, ResultCallback<BaseResult<Unit>> callBack) {
        JsonElement longitude = params.get("longitude");
        JsonElement latitude = params.get("latitude");
        // Both coordinates are required; if either is missing the method sends a fail result and
        // shows no chooser.
        if (longitude == null || latitude == null) {
            callBack.onResult(new BaseResult<>(null, "fail", -1, "调用失败，longitude 和 latitude 不能为空"));
            return;
        }
        JsonElement referer = params.get("tencentReferer");
        // An explicit tencentReferer wins; otherwise the host app's package name is passed as the
        // referer.
        String tencentReferer = referer != null ? referer.getAsString() : getActivity().getPackageName();
        AppUtils.run(() -> {
            MapNavigator.show(getActivity(), longitude.getAsString(), latitude.getAsString(), tencentReferer);
            return Unit.INSTANCE;
        });
        // Success carries no data and is sent as soon as AppUtils.run returns, so it only confirms
        // that the chooser was requested, not which app was picked.
        callBack.onResult(new BaseResult<>(Unit.INSTANCE, "success", 0, "成功"));
    }

    /**
     * Static, so the listener can call it with the bridge passed in; the bridge is used only for
     * the log tag.
     */
    public static final void handleLocation(LocationBridge bridge, ResultCallback callBack, AMapLocation location) {
         if (location != null) {
            // The full fix is logged before the error check, so failed fixes appear in the log
            // too.
            String msg = AppLogger.tag(bridge) + " aMapLocation: " + location.toStr();
            AppLogger.log(msg, null, false);
            Map map = new HashMap();
            // 错误码不为 0 时返回失败
            if (location.getErrorCode() != 0) {
                // For example, errorCode 12 gives "errorCode:12 —— errorMsg:" followed by the
                // SDK's error text.
                String errorMsg = "errorCode:" + location.getErrorCode() + " —— errorMsg:" + location.getErrorInfo();
                callBack.onResult(new BaseResult<>(null, "fail", -1, errorMsg));
                return;
            }
            String address = location.getAddress();
            // Each string field must be non-null, because checkNotNullExpressionValue otherwise
            // throws a NullPointerException naming the expression.
            Intrinsics.checkNotNullExpressionValue(address, "aMapLocation.address");
            map.put("address", address);
            String city = location.getCity();
            Intrinsics.checkNotNullExpressionValue(city, "aMapLocation.city");
            map.put("city", city);
            map.put("altitude", location.getAltitude());
            String province = location.getProvince();
            Intrinsics.checkNotNullExpressionValue(province, "aMapLocation.province");
            map.put("province", province);
            String street = location.getStreet();
            Intrinsics.checkNotNullExpressionValue(street, "aMapLocation.street");
            map.put("street", street);
            String streetNum = location.getStreetNum();
            Intrinsics.checkNotNullExpressionValue(streetNum, "aMapLocation.streetNum");
            map.put("streetNum", streetNum);
            String district = location.getDistrict();
            Intrinsics.checkNotNullExpressionValue(district, "aMapLocation.district");
            map.put("district", district);
            // Key names differ from the SDK getters: accuracy is sent as precision, time as
            // deviceTime and bearing as direction.
            map.put("precision", location.getAccuracy());
            map.put("latitude", location.getLatitude());
            map.put("longitude", location.getLongitude());
            map.put("deviceTime", location.getTime());
            map.put("direction", location.getBearing());
            map.put("speed", location.getSpeed());
            String cityCode = location.getCityCode();
            Intrinsics.checkNotNullExpressionValue(cityCode, "aMapLocation.cityCode");
            map.put("cityCode", cityCode);
            String adCode = location.getAdCode();
            Intrinsics.checkNotNullExpressionValue(adCode, "aMapLocation.adCode");
            map.put("adCode", adCode);
            // This is always 0 here, since nonzero codes returned earlier; info carries the SDK's
            // error text for a successful fix.
            map.put("err", location.getErrorCode());
            String errorInfo = location.getErrorInfo();
            Intrinsics.checkNotNullExpressionValue(errorInfo, "aMapLocation.errorInfo");
            map.put("info", errorInfo);
            BaseResult result = new BaseResult(map, "success", 0, "成功");
            callBack.onResult(result);
        } else {
            callBack.onResult(new BaseResult<>(null, "fail", -1, "aMapLocation 回调为空"));
        }
    }
}
