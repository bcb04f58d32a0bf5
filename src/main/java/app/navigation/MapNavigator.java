/*
 * Offers navigation to a destination through an external map app. show builds a bottom sheet whose
 * three app entries each call one open method with the same coordinates. Each open method builds
 * that app's route URI, starts it, turns any failure into a DebugToast, and then closes the sheet
 * whether or not the launch worked.
 */
package app.navigation;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import app.common.DebugToast;
import app.util.AppUtils;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.ixlelin.stockManager.android.R;

public final class MapNavigator {
    /**
     * Shows the bottom sheet listing the map apps; each entry opens its app's route to the
     * destination, cancel only closes the sheet.
     *
     * @param activity       宿主
     * @param longitude      终点经度
     * @param latitude       终点纬度
     * @param tencentReferer 腾讯地图调用来源标识
     */
    public static final void show(Activity activity, String longitude, String latitude, String tencentReferer) {
        BottomSheetDialog bottomSheet = new BottomSheetDialog(activity);
        bottomSheet.setContentView(R.layout.dialog_map_navigation);
        // Each listener captures the activity, coordinates and sheet so the open method can
        // dismiss the same sheet it came from.
        bottomSheet.findViewById(R.id.map_baidu).setOnClickListener(view -> openBaiduMap(activity, longitude, latitude, bottomSheet, view));
        bottomSheet.findViewById(R.id.map_amap).setOnClickListener(view -> openAmapNavigation(activity, longitude, latitude, bottomSheet, view));
        bottomSheet.findViewById(R.id.map_tencent).setOnClickListener(view -> openTencentMap(activity, longitude, latitude, tencentReferer, bottomSheet, view));
        bottomSheet.findViewById(R.id.map_cancel).setOnClickListener(view -> dismissSheet(bottomSheet, view));
        bottomSheet.show();
    }

    /**
     * 打开百度地图
     *
     * @param activity    宿主
     * @param longitude   终点经度
     * @param latitude    终点纬度
     * @param bottomSheet 打开百度后关闭弹窗
     */
    public static final void openBaiduMap(Activity activity, String longitude, String latitude, BottomSheetDialog bottomSheet, View view){
        try {
            StringBuffer loc = new StringBuffer("baidumap://map/direction");
            // Baidu takes the destination as latitude then longitude in GCJ-02: latitude 39.9 and
            // longitude 116.4 give destination=39.9,116.4.
            loc.append("?coord_type=gcj02");
            loc.append("&destination=" +  latitude+ "," + longitude);
            loc.append("&src=" + activity.getPackageName());
            // No package is set, so any app registered for the baidumap scheme can take the
            // intent; with none installed startActivity throws and the toast is shown.
            Intent intent = new Intent();
            intent.setData(Uri.parse(loc.toString()));
            activity.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            String msg = "百度地图打开失败，请选择其他地图软件或手动打开百度地图导航";
            AppUtils.run(new DebugToast(activity, msg));
        }

        // The sheet is dismissed after success or failure alike.
        bottomSheet.dismiss();
    }

    /**
     * 打开高德地图
     *
     * @param activity    宿主
     * @param longitude   终点经度
     * @param latitude    终点纬度
     * @param bottomSheet 打开高德地图后关闭弹窗
     */
    public static final void openAmapNavigation(Activity activity, String longitude, String latitude, BottomSheetDialog bottomSheet, View view) {
        try {
            StringBuffer loc = new StringBuffer("amapuri://route/plan");
            // Amap takes latitude and longitude as separate dlat and dlon parameters, unlike the
            // combined latitude,longitude pair in the Baidu and Tencent URIs.
            loc.append("?sourceApplication=" + activity.getPackageName());
            loc.append("&dlat=" + latitude);
            loc.append("&dlon=" + longitude);
            loc.append("&dev=0");
            loc.append("&t=0");
            Intent intent = new Intent();
            intent.addCategory("android.intent.category.DEFAULT");
            // setPackage limits the intent to the Amap package from MapApp, so no other handler of
            // amapuri can receive it.
            intent.setPackage(MapApp.GAO_DE.packageName);
            intent.setData(Uri.parse(loc.toString()));
            activity.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            String msg = "高德地图打开失败，请选择其他地图软件或手动打开高德地图导航";
            AppUtils.run(new DebugToast(activity, msg));
        }

        bottomSheet.dismiss();
    }

    /**
     * 打开腾讯地图
     *
     * @param activity       宿主
     * @param longitude      终点经度
     * @param latitude       终点纬度
     * @param tencentReferer 腾讯地图调用来源标识
     * @param bottomSheet    打开腾讯地图后关闭弹窗
     */
    public static final void openTencentMap(Activity activity, String longitude, String latitude, String tencentReferer, BottomSheetDialog bottomSheet, View view){
        try {
            StringBuffer loc = new StringBuffer("qqmap://map/routeplan");
            loc.append("?type=drive");
            loc.append("&fromcoord=CurrentLocation");
            // Tencent starts from the device's current location and, like Baidu, takes the
            // destination as latitude,longitude.
            loc.append("&tocoord=" + latitude + "," +  longitude);
            loc.append("&referer=" + tencentReferer);
            Intent intent = new Intent();
            intent.setAction("android.intent.action.VIEW");
            intent.setData(Uri.parse(loc.toString()));
            activity.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            String msg = "腾讯地图打开失败，请选择其他地图软件或手动打开腾讯地图导航";
            AppUtils.run(new DebugToast(activity, msg));
        }

        bottomSheet.dismiss();
    }

    /**
     * Cancel only closes the sheet; the view parameter lets it match the click-listener lambda
     * shape.
     */
    public static final void dismissSheet(BottomSheetDialog bottomSheet, View view) {
        bottomSheet.dismiss();
    }
}
