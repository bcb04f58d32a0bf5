/*
 * Tests XSPermissionApi.getPermission, which maps a type name to runtime permissions. Held
 * permissions answer at once, while missing ones raise a request that reply answers in place of
 * the user. A call returns a callback id; its answer arrives only after onRequestPermissionsResult
 * and is read with page.answer. A denial answers code -1 with the type in msg, and isSetting adds
 * a dialog that leads to the app's settings screen.
 */
package device;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import com.ixlelin.stockManager.android.R;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import support.DevicePage;
import support.WebPage;
import support.Host;

import static android.Manifest.permission.*;
import static android.content.pm.PackageManager.PERMISSION_DENIED;
import static android.content.pm.PackageManager.PERMISSION_GRANTED;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = WebPage.Recorder.class)
public class PermissionApiTest {
    private Application app;

    @Before
    public void start() throws Exception {
        app = Host.start();
    }

    /** Checks the runtime request the page's call raised and answers it as the user does. */
    private static void reply(DevicePage page, String[] asked, int... results) throws Exception {
        // The pause gives the call time to raise its permission request before it is read.
        DevicePage.settle(50);
        ShadowActivity.PermissionsRequest request = shadowOf(page.activity).getLastRequestedPermission();
        // The asked list must match exactly and in order, which shows that permissions already
        // held are left out.
        assertArrayEquals(asked, request.requestedPermissions);
        // results pair with requestedPermissions by position.
        page.activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
    }

    @Test
    public void cameraAnsweredGrantedWhenHeld() throws Exception {
        shadowOf(app).grantPermissions(CAMERA);
        DevicePage page = DevicePage.open();

        // With CAMERA held, ask returns at once with code 0 and no request is raised.
        assertEquals(0, page.ask("XSPermissionApi.getPermission", "{type:'Camera'}").getInt("code"));
    }

    @Test
    public void cameraAnsweredNotGrantedWhenRefused() throws Exception {
        DevicePage page = DevicePage.open();

        String callback = page.call("XSPermissionApi.getPermission", "{type:'Camera'}");
        reply(page, new String[]{CAMERA}, PERMISSION_DENIED);

        JSONObject answer = page.answer(callback);
        assertEquals(-1, answer.getInt("code"));
        assertEquals("Camera 权限获取失败", answer.getString("msg"));
    }

    @Test
    public void emptyOrUnknownTypeFails() throws Exception {
        DevicePage page = DevicePage.open();

        assertEquals("调用失败，type 为空", page.ask("XSPermissionApi.getPermission", "{type:''}").getString("msg"));
        // Type names are case-sensitive: 'camera' is unknown while 'Camera' is accepted.
        assertEquals("未知权限", page.ask("XSPermissionApi.getPermission", "{type:'camera'}").getString("msg"));
    }

    @Test
    public void onlyMissingOnesAreAskedAndAllMustBeGranted() throws Exception {
        // BLUETOOTH_SCAN is already held, so only ADVERTISE and CONNECT are asked. One denial
        // among them fails the whole type.
        shadowOf(app).grantPermissions(BLUETOOTH_SCAN);
        DevicePage page = DevicePage.open();

        String callback = page.call("XSPermissionApi.getPermission", "{type:'Bluetooth'}");
        reply(page, new String[]{BLUETOOTH_ADVERTISE, BLUETOOTH_CONNECT}, PERMISSION_GRANTED, PERMISSION_DENIED);

        assertEquals("Bluetooth 权限获取失败", page.answer(callback).getString("msg"));
    }

    @Test
    public void refusalWithIsSettingOffersTheAppSettings() throws Exception {
        DevicePage page = DevicePage.open();

        String callback = page.call("XSPermissionApi.getPermission", "{type:'Location',isSetting:true}");
        reply(page, new String[]{ACCESS_FINE_LOCATION}, PERMISSION_DENIED);
        // The callback is answered with -1 first; the settings dialog then stays usable, and
        // confirming it opens the app's details page.
        assertEquals(-1, page.answer(callback).getInt("code"));
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_confirm).performClick();

        Intent settings = page.started();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals(Uri.fromParts("package", app.getPackageName(), null), settings.getData());
    }
}
