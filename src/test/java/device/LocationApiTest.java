/*
 * Checks XSLocationApi against Robolectric's shadow LocationManager. getLocation answers either a
 * simulated fix or an error code, and openMapNavigation shows a sheet whose entries start map apps
 * through deep links. start grants fine location so calls skip the permission prompt. The helper
 * tap makes the navigation call, clicks one entry on the latest dialog and returns it. Each test
 * then reads the started intent from the page.
 */
package device;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import support.DevicePage;
import support.WebPage;
import support.Host;

import static android.Manifest.permission.ACCESS_FINE_LOCATION;
import static com.ixlelin.stockManager.android.R.id.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = WebPage.Recorder.class)
public class LocationApiTest {
    private Application app;

    @Before
    public void start() throws Exception {
        app = Host.start();
        shadowOf(app).grantPermissions(ACCESS_FINE_LOCATION);
    }

    @Test
    public void getLocationAnswersTheDeviceFix() throws Exception {
        // The accuracy set here comes back as precision in the answer.
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(31.2304);
        fix.setLongitude(121.4737);
        fix.setAccuracy(8f);
        fix.setTime(System.currentTimeMillis());
        // simulateLocation makes the shadow report this fix as the device's current location.
        shadowOf(app.getSystemService(LocationManager.class)).simulateLocation(fix);

        JSONObject answer = DevicePage.open().ask("XSLocationApi.getLocation", "{}");

        assertEquals(0, answer.getInt("code"));
        JSONObject data = answer.getJSONObject("data");
        assertEquals(31.2304, data.getDouble("latitude"), 1e-9);
        assertEquals(121.4737, data.getDouble("longitude"), 1e-9);
        // Accuracy is a float, so it is compared with a looser tolerance than the doubles.
        assertEquals(8.0, data.getDouble("precision"), 1e-6);
    }

    @Test
    public void noFixAnswersTheLocationError() throws Exception {
        LocationManager manager = app.getSystemService(LocationManager.class);
        // With both providers disabled there is no fix. The answer is then code -1 with a msg
        // starting errorCode:13, and the full msg is passed as the assertion message so a mismatch
        // shows it.
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(manager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);

        JSONObject answer = DevicePage.open().ask("XSLocationApi.getLocation", "{}");

        assertEquals(-1, answer.getInt("code"));
        assertTrue(answer.getString("msg"), answer.getString("msg").startsWith("errorCode:13 —— errorMsg:"));
    }

    /** Opens the navigation sheet for a destination and taps one of its entries. */
    private static Dialog tap(DevicePage page, int entry, String args) throws Exception {
        // code 0 only means the sheet was shown; the navigation itself happens on the tap.
        assertEquals(0, page.ask("XSLocationApi.openMapNavigation", args).getInt("code"));
        Dialog sheet = ShadowDialog.getLatestDialog();
        sheet.findViewById(entry).performClick();
        // Every entry, cancel included, dismisses the sheet.
        assertFalse(sheet.isShowing());
        return sheet;
    }

    @Test
    public void navigationLinkStartsTheMapApp() throws Exception {
        DevicePage page = DevicePage.open();

        // The strings are used as written: latitude 31.2304 becomes dlat and longitude 121.4737
        // becomes dlon, with sourceApplication set to the package name.
        tap(page, map_amap, "{longitude:'121.4737',latitude:'31.2304'}");

        Intent intent = page.started();
        assertEquals("com.autonavi.minimap", intent.getPackage());
        assertEquals("amapuri://route/plan?sourceApplication=" + app.getPackageName()
                + "&dlat=31.2304&dlon=121.4737&dev=0&t=0", intent.getDataString());
    }

    @Test
    public void eachMapTakesTheDestinationLatitudeFirst() throws Exception {
        DevicePage page = DevicePage.open();
        String to = "{longitude:'121.4',latitude:'31.2'}";

        // Both of these links put latitude before longitude in one comma-separated value,
        // 31.2,121.4.
        tap(page, map_baidu, to);
        assertEquals("baidumap://map/direction?coord_type=gcj02&destination=31.2,121.4&src=" + app.getPackageName(),
                page.started().getDataString());
        tap(page, map_tencent, to);
        assertEquals("qqmap://map/routeplan?type=drive&fromcoord=CurrentLocation&tocoord=31.2,121.4&referer="
                + app.getPackageName(), page.started().getDataString());
        // Cancel starts nothing, and a call missing latitude fails with the empty-argument
        // message.
        tap(page, map_cancel, to);
        assertNull(page.started());
        assertEquals("调用失败，longitude 和 latitude 不能为空",
                page.ask("XSLocationApi.openMapNavigation", "{longitude:'121.4'}").getString("msg"));
    }

    @Test
    public void missingMapAppIsNamedInTheToast() throws Exception {
        // checkActivities(true) makes the map starts fail because no such app is installed. Each
        // tap then shows a toast naming the map that was chosen.
        shadowOf(app).checkActivities(true);
        DevicePage page = DevicePage.open();
        String to = "{longitude:'121.4',latitude:'31.2'}";

        tap(page, map_amap, to);
        assertEquals("高德地图打开失败，请选择其他地图软件或手动打开高德地图导航", ShadowToast.getTextOfLatestToast());
        tap(page, map_tencent, to);
        assertEquals("腾讯地图打开失败，请选择其他地图软件或手动打开腾讯地图导航", ShadowToast.getTextOfLatestToast());
    }
}
