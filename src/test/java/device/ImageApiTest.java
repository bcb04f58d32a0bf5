package device;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Base64;

import com.luck.picture.lib.PictureCustomCameraActivity;
import com.luck.picture.lib.PictureSelectorWeChatStyleActivity;
import com.luck.picture.lib.config.PictureSelectionConfig;
import com.luck.picture.lib.entity.LocalMedia;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import support.DeviceHttp;
import support.DeviceMediaStore;
import support.DevicePage;
import support.DeviceWebShadow;
import support.Host;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = DeviceWebShadow.class)
public class ImageApiTest {
    private Application app;
    private DeviceMediaStore media;
    private DeviceHttp http;

    @Before
    public void start() throws Exception {
        app = Host.start();
        media = DeviceMediaStore.install();
        http = DeviceHttp.start();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @After
    public void stop() {
        http.stop();
    }

    private static byte[] png(int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xff3366cc);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    private File file(String name, byte[] content) throws Exception {
        File file = new File(app.getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(content);
        }
        return file;
    }

    /** Asserts the pictures collection holds, in order, finished JPEGs of these sizes. */
    private void assertPictures(int... widthHeight) throws Exception {
        List<DeviceMediaStore.Row> rows = media.rowsOf(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        assertEquals(widthHeight.length / 2, rows.size());
        for (int i = 0; i < rows.size(); i++) {
            DeviceMediaStore.Row row = rows.get(i);
            assertTrue(row.values.getAsString("relative_path").startsWith("Pictures/"));
            assertEquals("image/jpeg", row.values.getAsString("mime_type"));
            assertFalse(row.values.getAsBoolean("is_pending"));
            byte[] content = Files.readAllBytes(row.file.toPath());
            assertEquals((byte) 0xff, content[0]);
            assertEquals((byte) 0xd8, content[1]);
            BitmapFactory.Options size = new BitmapFactory.Options();
            size.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(row.file.getPath(), size);
            assertEquals(widthHeight[2 * i], size.outWidth);
            assertEquals(widthHeight[2 * i + 1], size.outHeight);
        }
    }

    @Test
    public void saveImageStoresBase64AndUrlImagesInPictures() throws Exception {
        DevicePage page = DevicePage.open();
        String base64 = Base64.encodeToString(png(4, 3), Base64.NO_WRAP);
        String url = Uri.fromFile(file("local.png", png(6, 5))).toString();

        JSONObject fromBase64 = page.answer(page.call("XSImageApi.saveImage",
                new JSONObject().put("imageBase64", base64).toString()));
        JSONObject fromUrl = page.answer(page.call("XSImageApi.saveImage",
                new JSONObject().put("imageUrl", url).toString()));

        assertEquals(0, fromBase64.getInt("code"));
        assertEquals(0, fromUrl.getInt("code"));
        assertPictures(4, 3, 6, 5);
    }

    @Test
    public void saveImageWithoutImageFails() throws Exception {
        DevicePage page = DevicePage.open();

        JSONObject answer = page.answer(page.call("XSImageApi.saveImage", "{}"));

        assertEquals(-1, answer.getInt("code"));
        assertEquals("调用失败，imageBase64 和 imageUrl 均为空", answer.getString("msg"));
        assertTrue(media.rows.isEmpty());
    }

    @Test
    public void shareImageSendsTheFiles() throws Exception {
        DevicePage page = DevicePage.open();
        File local = file("share.png", png(2, 2));
        String remote = http.serve("/remote.png", png(7, 3));

        JSONObject answer = page.answer(page.call("XSImageApi.shareImage",
                new JSONObject().put("imageList", new JSONArray().put(local.getPath()).put(remote)).toString()));

        assertEquals(0, answer.getInt("code"));
        Intent chooser = shadowOf(page.activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, share.getAction());
        assertEquals("image/*", share.getType());
        assertPictures(7, 3);
        assertEquals(Arrays.asList(Uri.fromFile(local), Uri.fromFile(media.rows.get(0).file)),
                share.getParcelableArrayListExtra(Intent.EXTRA_STREAM));
    }

    private static LocalMedia picked(File file, String compressed, String mimeType) {
        LocalMedia item = new LocalMedia();
        item.setPath(file.getPath());
        item.setRealPath(file.getPath());
        item.setFileName(file.getName());
        item.setMimeType(mimeType);
        item.setCompressed(compressed != null);
        item.setCompressPath(compressed);
        return item;
    }

    /** PictureSelector ignores a second open within 800 ms (a double tap); tests come quicker than users. */
    private static void afterDoubleTapGuard() throws InterruptedException {
        Thread.sleep(850);
    }

    @Test
    public void mediaPickerAnswersThePickedItems() throws Exception {
        DevicePage page = DevicePage.open();
        File first = file("a.png", png(2, 2));
        File second = file("b.png", png(3, 3));

        afterDoubleTapGuard();
        String callback = page.call("XSImageApi.mediaPicker", "{\"maxCount\":2}");
        Intent picker = shadowOf(page.activity).getNextStartedActivity();
        assertEquals(PictureSelectorWeChatStyleActivity.class.getName(), picker.getComponent().getClassName());
        assertEquals(2, PictureSelectionConfig.getInstance().maxSelectNum);
        // What PictureSelector does when the user confirms the choice: hands the items to the listener.
        PictureSelectionConfig.listener.onResult(new ArrayList<>(Arrays.asList(
                picked(first, "/cache/a-small.jpg", "image/png"), picked(second, "/cache/b-small.jpg", "image/png"))));

        JSONObject answer = page.answer(callback);
        assertEquals(0, answer.getInt("code"));
        JSONArray items = answer.getJSONArray("data");
        assertEquals(2, items.length());
        assertEquals(first.getPath(), items.getJSONObject(0).getString("path"));
        assertEquals("/cache/a-small.jpg", items.getJSONObject(0).getString("thumbPath"));
        assertEquals("b.png", items.getJSONObject(1).getString("fileName"));
        assertEquals("image/png", items.getJSONObject(1).getString("type"));
    }

    @Test
    public void cameraAnswersTheTakenPhoto() throws Exception {
        DevicePage page = DevicePage.open();
        File photo = file("photo.jpg", png(5, 5));

        afterDoubleTapGuard();
        String callback = page.call("XSImageApi.camera", "{\"isThumb\":false}");
        Intent camera = shadowOf(page.activity).getNextStartedActivity();
        assertEquals(PictureCustomCameraActivity.class.getName(), camera.getComponent().getClassName());
        PictureSelectionConfig.listener.onResult(new ArrayList<>(Collections.singletonList(
                picked(photo, null, "image/jpeg"))));

        JSONObject answer = page.answer(callback);
        assertEquals(0, answer.getInt("code"));
        JSONObject item = answer.getJSONObject("data");
        assertEquals(photo.getPath(), item.getString("path"));
        assertEquals(photo.getPath(), item.getString("thumbPath"));
        assertEquals("photo.jpg", item.getString("fileName"));
    }

    @Test
    public void saveVideoDownloadsAndStoresTheVideo() throws Exception {
        DevicePage page = DevicePage.open();
        byte[] video = "not really an mp4, just its bytes".getBytes("UTF-8");
        String url = http.serve("/clip.mp4", video);

        JSONObject answer = page.answer(page.call("XSImageApi.saveVideo",
                new JSONObject().put("videoUrl", url).toString()));

        assertEquals(0, answer.getInt("code"));
        List<DeviceMediaStore.Row> rows = media.rowsOf(MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
        assertEquals(1, rows.size());
        assertEquals("video/mp4", rows.get(0).values.getAsString("mime_type"));
        assertTrue(rows.get(0).values.getAsString("relative_path").startsWith("Movies/"));
        assertFalse(rows.get(0).values.getAsBoolean("is_pending"));
        assertArrayEquals(video, Files.readAllBytes(rows.get(0).file.toPath()));
    }
}
