package device;

import android.Manifest;
import android.app.Application;
import android.content.pm.PackageManager;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import support.DevicePage;
import support.DeviceWebShadow;
import support.Host;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = DeviceWebShadow.class)
public class PermissionApiTest {
    private Application app;

    @Before
    public void start() throws Exception {
        app = Host.start();
    }

    @Test
    public void cameraAnsweredGrantedWhenHeld() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        DevicePage page = DevicePage.open();

        JSONObject answer = page.answer(page.call("XSPermissionApi.getPermission", "{\"type\":\"Camera\"}"));

        assertEquals(0, answer.getInt("code"));
        assertEquals("success", answer.getString("result"));
    }

    @Test
    public void cameraAnsweredNotGrantedWhenRefused() throws Exception {
        DevicePage page = DevicePage.open();

        String callback = page.call("XSPermissionApi.getPermission", "{\"type\":\"Camera\"}");
        DevicePage.settle(100);
        ShadowActivity.PermissionsRequest request = shadowOf(page.activity).getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.CAMERA}, request.requestedPermissions);
        page.activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});

        JSONObject answer = page.answer(callback);
        assertEquals(-1, answer.getInt("code"));
        assertEquals("Camera 权限获取失败", answer.getString("msg"));
    }
}
