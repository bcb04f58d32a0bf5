package app.bridge;

import android.webkit.JavascriptInterface;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.ixmeto.library.entity.BaseResult;

import app.plugin.BasePlugin;
import app.callback.ResultCallback;
import app.common.Logger2;
import app.permission.impl.FineLocationPermission;

import f.d.e.o;
import f.d.e.r;
import f.a.a.a.ParamHelper;

import i.Unit;
import i.u.a.Function1;
import i.u.b.Intrinsics;
import i.u.b.Lambda;

import java.util.HashMap;
import java.util.Map;

public final class LocationBridge extends BasePlugin {
    @Override
    public String getPluginName() {
        return "XSLocationApi";
    }

    @JavascriptInterface
    public final void getLocation(r params, ResultCallback<BaseResult<Map<String, Object>>> callBack) {
        o timeout = ParamHelper.a(params, "params", callBack, "callBack", "timeout");
        int timeoutSeconds = timeout != null ? timeout.e() : 30; // 未传 timeout 时默认超时时间为 30 秒
        // Privacy consent is reported before any AMapLocationClient is built, because the SDK will
        // not create a client without it.
        AMapLocationClient.updatePrivacyShow(getActivity(), true, true);
        AMapLocationClient.updatePrivacyAgree(getActivity(), true);
        // 定位权限请求结果回调
        final class LocationPermissionCallback extends Lambda implements Function1 {
            LocationPermissionCallback() {
                super(1);
            }

            @Override
            public Object invoke(Object granted) {
                // Only a grant starts locating; a denial answers fail with code -1.
                if ((Boolean) granted) {
                    try {
                        AMapLocationClient aMapLocationClient = new AMapLocationClient(getContext());
                        AMapLocationClientOption aMapLocationClientOption = new AMapLocationClientOption();
                        // Requests a single fix and prefers the most recent one, so the listener
                        // is expected to fire once.
                        aMapLocationClientOption.setOnceLocation(true);
                        aMapLocationClientOption.setOnceLocationLatest(true);
                        aMapLocationClientOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
                        // Converts seconds to milliseconds after widening to long, so a large
                        // timeout cannot overflow int. For example, 30 s gives 30000 ms.
                        aMapLocationClientOption.setHttpTimeOut(((long) timeoutSeconds) * 1000);
                        aMapLocationClient.setLocationOption(aMapLocationClientOption);
                        // Results arrive asynchronously in handleLocation and are not returned
                        // from this method.
                        aMapLocationClient.setLocationListener(aMapLocation -> handleLocation(LocationBridge.this, callBack, aMapLocation));
                        aMapLocationClient.startLocation();
                    } catch (Exception exception) {
                        // Any failure while creating or starting the client answers fail with code
                        // -1. A null exception message is replaced by a fixed text.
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
        // The grant result is delivered to LocationPermissionCallback.
        f.g.a.a.p1.b.a(new FineLocationPermission(), getActivity(), false, new LocationPermissionCallback(), 2, null);
    }

    /**
     * Answers callBack once. It returns success with code 0 and a field map, or fail with code -1
     * when the location is null or its error code is nonzero.
     */
    public static final void handleLocation(LocationBridge bridge, ResultCallback callBack, AMapLocation location) {
         if (location != null) {
            String msg = Logger2.Companion.getTag(bridge) + " aMapLocation: " + location.toStr();
            Logger2.log(msg, null, false, 6);
            Map map = new HashMap();
            // 错误码不为 0 时返回失败
            if (location.getErrorCode() != 0) {
                int code = -1;
                String flag = "fail";
                // The message carries both the SDK error code and its info text.
                String errorMsg = "errorCode:" + location.getErrorCode() + " —— errorMsg:" + location.getErrorInfo();
                ParamHelper.a(errorMsg, "msg", flag, "flag", null, flag, code, errorMsg, callBack);
                return;
            }
            String address = location.getAddress();
            Intrinsics.b(address, "aMapLocation.address");
            map.put("address", address);
            String city = location.getCity();
            Intrinsics.b(city, "aMapLocation.city");
            map.put("city", city);
            map.put("altitude", location.getAltitude());
            String province = location.getProvince();
            Intrinsics.b(province, "aMapLocation.province");
            map.put("province", province);
            String street = location.getStreet();
            Intrinsics.b(street, "aMapLocation.street");
            map.put("street", street);
            String streetNum = location.getStreetNum();
            Intrinsics.b(streetNum, "aMapLocation.streetNum");
            map.put("streetNum", streetNum);
            String district = location.getDistrict();
            Intrinsics.b(district, "aMapLocation.district");
            map.put("district", district);
            // Some keys differ from the SDK getter names: accuracy is sent as precision, time as
            // deviceTime and bearing as direction.
            map.put("precision", location.getAccuracy());
            map.put("latitude", location.getLatitude());
            map.put("longitude", location.getLongitude());
            map.put("deviceTime", location.getTime());
            map.put("direction", location.getBearing());
            map.put("speed", location.getSpeed());
            String cityCode = location.getCityCode();
            Intrinsics.b(cityCode, "aMapLocation.cityCode");
            map.put("cityCode", cityCode);
            String adCode = location.getAdCode();
            Intrinsics.b(adCode, "aMapLocation.adCode");
            map.put("adCode", adCode);
            // The err value is always 0 here, because a nonzero error code returns earlier.
            map.put("err", location.getErrorCode());
            String info2 = location.getErrorInfo();
            Intrinsics.b(info2, "aMapLocation.errorInfo");
            map.put("info", info2);
            BaseResult result = new BaseResult(map, "success", 0, "成功");
            callBack.onResult(result);
        } else {
            int code = -1;
            String flag = "fail";
            String msg = "aMapLocation 回调为空";
            ParamHelper.a(msg, "msg", flag, "flag", null, flag, code, msg, callBack);
        }
    }
}
