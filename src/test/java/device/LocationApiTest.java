package device;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;

import com.ixlelin.stockManager.android.R;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import support.DevicePage;
import support.DeviceWebShadow;
import support.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = DeviceWebShadow.class)
public class LocationApiTest {
    private Application app;

    @Before
    public void start() throws Exception {
        app = Host.start();
    }

    @Test
    public void getLocationAnswersTheDeviceFix() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(31.2304);
        fix.setLongitude(121.4737);
        fix.setAccuracy(8f);
        fix.setTime(System.currentTimeMillis());
        shadowOf(app.getSystemService(LocationManager.class)).simulateLocation(fix);
        DevicePage page = DevicePage.open();

        JSONObject answer = page.answer(page.call("XSLocationApi.getLocation", "{}"));

        assertEquals(0, answer.getInt("code"));
        JSONObject data = answer.getJSONObject("data");
        assertEquals(31.2304, data.getDouble("latitude"), 1e-9);
        assertEquals(121.4737, data.getDouble("longitude"), 1e-9);
        assertEquals(8.0, data.getDouble("precision"), 1e-6);
    }

    @Test
    public void navigationLinkStartsTheMapApp() throws Exception {
        DevicePage page = DevicePage.open();

        JSONObject answer = page.answer(page.call("XSLocationApi.openMapNavigation",
                "{\"longitude\":\"121.4737\",\"latitude\":\"31.2304\"}"));
        Dialog sheet = ShadowDialog.getLatestDialog();
        sheet.findViewById(R.id.map_amap).performClick();

        assertEquals(0, answer.getInt("code"));
        Intent intent = shadowOf(page.activity).getNextStartedActivity();
        assertEquals("com.autonavi.minimap", intent.getPackage());
        assertEquals("amapuri://route/plan?sourceApplication=" + app.getPackageName()
                + "&dlat=31.2304&dlon=121.4737&dev=0&t=0", intent.getDataString());
        assertFalse(sheet.isShowing());
    }
}
