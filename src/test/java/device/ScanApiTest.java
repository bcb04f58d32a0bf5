package device;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.ixlelin.stockManager.android.R;
import com.ixmeto.scan.api.XsScanActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.io.OutputStream;

import support.DeviceMediaStore;
import support.DevicePage;
import support.DeviceWebShadow;
import support.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = DeviceWebShadow.class)
public class ScanApiTest {
    private Application app;

    @Before
    public void start() throws Exception {
        app = Host.start();
        DeviceMediaStore.install();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** A gallery picture (in the media store) showing a QR code of text. */
    private Uri qrPicture(String text) throws Exception {
        BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 240, 240);
        int[] pixels = new int[matrix.getWidth() * matrix.getHeight()];
        for (int y = 0; y < matrix.getHeight(); y++) {
            for (int x = 0; x < matrix.getWidth(); x++) {
                pixels[y * matrix.getWidth() + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(pixels, matrix.getWidth(), matrix.getHeight(), Bitmap.Config.ARGB_8888);
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.MIME_TYPE, "image/png");
        Uri uri = app.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        try (OutputStream out = app.getContentResolver().openOutputStream(uri)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return uri;
    }

    /** Calls scan from the page and returns the scan screen it opened, with its start request. */
    private XsScanActivity openScan(DevicePage page, String[] callback) throws Exception {
        callback[0] = page.call("XSScanApi.scan", "{}");
        DevicePage.settle(100);
        ShadowActivity.IntentForResult started = shadowOf(page.activity).peekNextStartedActivityForResult();
        assertEquals(XsScanActivity.class.getName(), started.intent.getComponent().getClassName());
        return Robolectric.buildActivity(XsScanActivity.class, started.intent).setup().get();
    }

    /** What Android does when the scan screen finishes: its result goes to the page's starter. */
    private static void returnResult(DevicePage page, Activity scan) {
        assertTrue(scan.isFinishing());
        ShadowActivity.IntentForResult started = shadowOf(page.activity).getNextStartedActivityForResult();
        shadowOf(page.activity).receiveResult(started.intent, shadowOf(scan).getResultCode(), shadowOf(scan).getResultIntent());
    }

    @Test
    public void pickedQrPictureAnswersItsText() throws Exception {
        DevicePage page = DevicePage.open();
        String[] callback = new String[1];
        XsScanActivity scan = openScan(page, callback);
        Uri picture = qrPicture("https://xs.example/item/42");

        scan.findViewById(R.id.scan_album).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(scan).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        shadowOf(scan).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picture));
        returnResult(page, scan);

        JSONObject answer = page.answer(callback[0]);
        assertEquals(0, answer.getInt("code"));
        assertEquals("https://xs.example/item/42", answer.getJSONObject("data").getString("result"));
    }

    @Test
    public void cancelledScanAnswersEmptyText() throws Exception {
        DevicePage page = DevicePage.open();
        String[] callback = new String[1];
        XsScanActivity scan = openScan(page, callback);

        scan.findViewById(R.id.scan_close).performClick();
        returnResult(page, scan);

        JSONObject answer = page.answer(callback[0]);
        assertEquals(0, answer.getInt("code"));
        assertEquals("", answer.getJSONObject("data").getString("result"));
    }
}
