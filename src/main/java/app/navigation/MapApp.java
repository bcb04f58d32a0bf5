/*
 * Android package names of three map apps; MapNavigator reads only the Amap one, to target its
 * route intent.
 */
package app.navigation;

public enum MapApp {
    /**
     * 百度地图
     */
    BAI_DU("com.baidu.BaiduMap"),
    /**
     * 高德地图
     */
    GAO_DE("com.autonavi.minimap"),
    /**
     * 腾讯地图
     */
    TENCENT("com.tencent.map"),
    ;

    public final String packageName;

    MapApp(String packageName) {
        this.packageName = packageName;
    }
}
