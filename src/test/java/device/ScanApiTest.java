/*
 * Drives XSScanApi.scan through the scan screen. openScan makes the call and builds an
 * XsScanActivity from the intent the page started. pick feeds it a gallery result, and scanned
 * hands the finished screen's result back to the page and reads the answered text. The callback
 * field is shared, so openScan must run before scanned. QR pictures are drawn with ZXing and
 * stored in the fake media store so the screen reads them through a content URI.
 */
package device;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.*;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.ixmeto.scan.api.XsScanActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.util.Arrays;

import scanlib.AnalyzeResult;
import scanlib.Barcode;
import support.DeviceMediaStore;
import support.DevicePage;
import support.WebPage;
import support.Host;

import static android.Manifest.permission.CAMERA;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
import static com.ixlelin.stockManager.android.R.id.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = WebPage.Recorder.class)
public class ScanApiTest {
    private DevicePage page;
    /**
     * Set by openScan and read by scanned, so each test handles one scan.
     */
    private String callback;

    @Before
    public void start() throws Exception {
        shadowOf(Host.start()).grantPermissions(CAMERA, WRITE_EXTERNAL_STORAGE);
        DeviceMediaStore.install();
        page = DevicePage.open();
    }

    /** A gallery picture showing a QR code of text (a blank one for null). */
    private Uri picture(String text) throws Exception {
        // For null a dummy text is still encoded so the matrix exists, but every pixel is then
        // painted white, giving a picture without any code.
        BitMatrix matrix = new QRCodeWriter().encode(text == null ? "-" : text, BarcodeFormat.QR_CODE, 240, 240);
        int[] pixels = new int[240 * 240];
        for (int i = 0; i < pixels.length; i++) {
            // Pixel i sits at column i % 240 and row i / 240; for example, i = 241 is x 1, y 1.
            pixels[i] = text != null && matrix.get(i % 240, i / 240) ? Color.BLACK : Color.WHITE;
        }
        // Inserting an empty row yields a URI to write the picture to, which the scan screen later
        // reads back.
        Uri uri = page.activity.getContentResolver().insert(EXTERNAL_CONTENT_URI, new ContentValues());
        try (OutputStream out = page.activity.getContentResolver().openOutputStream(uri)) {
            Bitmap.createBitmap(pixels, 240, 240, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return uri;
    }

    /** Calls scan with args and returns the scan screen it opened. */
    private XsScanActivity openScan(String args) throws Exception {
        callback = page.call("XSScanApi.scan", args);
        DevicePage.settle(50);
        // peek leaves the request queued so that scanned can take it later with
        // getNextStartedActivityForResult.
        Intent started = shadowOf(page.activity).peekNextStartedActivityForResult().intent;
        assertEquals(XsScanActivity.class.getName(), started.getComponent().getClassName());
        // setup runs the screen to resumed so its views can be clicked.
        return Robolectric.buildActivity(XsScanActivity.class, started).setup().get();
    }

    /** Picks a gallery picture (null: leaves the gallery without one) on the scan screen. */
    private static void pick(XsScanActivity scan, Uri picture) {
        scan.findViewById(scan_album).performClick();
        Intent pick = shadowOf(scan).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // null maps to a cancel with no data; otherwise RESULT_OK carries the picture URI as data.
        shadowOf(scan).receiveResult(pick, picture == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK,
                picture == null ? null : new Intent().setData(picture));
    }

    /** Hands the finished scan screen's result to the page (as Android does) and returns the text answered. */
    private String scanned(Activity scan) throws Exception {
        // The screen must have finished itself. Its result is then delivered to the page against
        // the request the page started, as Android would do.
        assertTrue(scan.isFinishing());
        ShadowActivity.IntentForResult started = shadowOf(page.activity).getNextStartedActivityForResult();
        shadowOf(page.activity).receiveResult(started.intent, shadowOf(scan).getResultCode(), shadowOf(scan).getResultIntent());
        // The text sits at data.result; a cancelled scan answers an empty string.
        return page.answer(callback).getJSONObject("data").getString("result");
    }

    @Test
    public void pickedQrPictureAnswersItsText() throws Exception {
        XsScanActivity scan = openScan("{}");

        pick(scan, picture("https://xs.example/item/42"));

        assertEquals("https://xs.example/item/42", scanned(scan));
    }

    @Test
    public void cancelledScanAnswersEmptyText() throws Exception {
        XsScanActivity scan = openScan("{}");

        scan.findViewById(scan_close).performClick();

        assertEquals("", scanned(scan));
    }

    @Test
    public void pictureWithoutCodeKeepsTheScreenOpen() throws Exception {
        XsScanActivity scan = openScan("{isFlashLight:false}");
        // isFlashLight false hides the flash button.
        assertEquals(View.GONE, scan.findViewById(scan_flash).getVisibility());

        pick(scan, picture(null));
        // A picture with no code only shows a toast, and leaving the gallery without a picture
        // does nothing; the screen stays open after both.
        assertEquals("未识别到二维码", ShadowToast.getTextOfLatestToast());
        pick(scan, null);

        assertFalse(scan.isFinishing());
    }

    @Test
    public void tapPicksOneOfSeveralCodesInAFrame() throws Exception {
        XsScanActivity scan = openScan("{}");

        // What the camera scan hands over for a frame showing two codes.
        scan.onScanResultCallback(new AnalyzeResult<>(Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888),
                Arrays.asList(new Barcode(new Rect(0, 0, 200, 200), "left"), new Barcode(new Rect(200, 0, 400, 200), "right"))));
        // The pause lets the screen show the frame and its hint before the view is inspected.
        DevicePage.settle(50);
        assertEquals(View.VISIBLE, scan.findViewById(scan_hint).getVisibility());
        android.widget.ImageView image = scan.findViewById(scan_result_image);
        // A non-identity matrix means the bitmap is scaled into the view, so the tap point must be
        // mapped from bitmap coordinates.
        assertFalse(image.getImageMatrix().isIdentity());
        // (300, 100) is the centre of the right code's rect, which spans 200 to 400 across and 0
        // to 200 down. mapPoints turns it into view coordinates.
        float[] at = {300, 100};
        image.getImageMatrix().mapPoints(at);
        image.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, at[0], at[1], 0));
        image.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, at[0], at[1], 0));

        // A tap inside the right code's rect answers that code's text.
        assertEquals("right", scanned(scan));
    }
}
