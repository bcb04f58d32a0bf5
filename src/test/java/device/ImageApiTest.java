/*
 * Drives the page-facing XSImageApi calls (saveImage, shareImage, mediaPicker, camera, saveVideo)
 * through a DevicePage under Robolectric. Each test then checks the rows that land in the
 * DeviceMediaStore, the intents that start and the JSON each call answers. start gives every test
 * a fresh host, media store, HTTP server and page, granting camera and storage permissions before
 * the page opens so no call stops at a permission prompt. Images are blank PNGs of known sizes, so
 * stored JPEGs can be matched by width and height. Picker and camera tests stand in for the user
 * by calling the PictureSelector result listener directly.
 */
package device;

import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.util.Base64;

import com.luck.picture.lib.PictureCustomCameraActivity;
import com.luck.picture.lib.PictureSelectorWeChatStyleActivity;
import com.luck.picture.lib.config.PictureSelectionConfig;
import com.luck.picture.lib.entity.LocalMedia;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.*;

import support.DeviceHttp;
import support.DeviceMediaStore;
import support.DevicePage;
import support.WebPage;
import support.Host;

import static android.Manifest.permission.CAMERA;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = WebPage.Recorder.class)
public class ImageApiTest {
    private Application app;
    private DeviceMediaStore media;
    private DeviceHttp http;
    private DevicePage page;

    @Before
    public void start() throws Exception {
        // Host.start comes first because the permission grant below needs the application it
        // returns.
        app = Host.start();
        media = DeviceMediaStore.install();
        http = DeviceHttp.start();
        // Permissions are granted before DevicePage.open, so they already hold when the page makes
        // its first call.
        shadowOf(app).grantPermissions(CAMERA, WRITE_EXTERNAL_STORAGE);
        page = DevicePage.open();
    }

    @After
    public void stop() {
        http.stop();
    }

    /**
     * Only the dimensions matter to the assertions; for example png(4, 3) decodes back to a 4x3
     * image once stored.
     */
    private static byte[] png(int width, int height) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    private File file(String name, byte[] content) throws Exception {
        // Writes into the app cache directory and returns the file; a second call with the same
        // name overwrites it.
        return Files.write(new File(app.getCacheDir(), name).toPath(), content).toFile();
    }

    /** Asserts the pictures collection holds finished JPEGs of these widths and heights, in order. */
    private void assertPictures(int... sizes) throws Exception {
        List<ContentValues> rows = media.rowsOf(EXTERNAL_CONTENT_URI);
        // sizes is a flat list of width/height pairs. (4, 3, 6, 5) expects two rows, the first 4x3
        // and the second 6x5, in rowsOf order. Called with no arguments it expects the collection
        // to be empty.
        assertEquals(sizes.length / 2, rows.size());
        for (int i = 0; i < rows.size(); i++) {
            // Checking relative_path and is_pending makes a row left pending, or stored outside
            // Pictures, fail even if its image is right.
            assertTrue(rows.get(i).getAsString("relative_path").startsWith("Pictures/"));
            assertFalse(rows.get(i).getAsBoolean("is_pending"));
            // Decoding _data means each row must point at a readable image file, not just carry
            // metadata.
            Bitmap jpeg = BitmapFactory.decodeFile(rows.get(i).getAsString("_data"));
            assertEquals(sizes[2 * i] + "x" + sizes[2 * i + 1], jpeg.getWidth() + "x" + jpeg.getHeight());
        }
    }

    @Test
    public void saveImageStoresBase64AndUrlImagesInPicturesEmptyCallFails() throws Exception {
        // NO_WRAP keeps the base64 on one line so it fits inside the single-quoted JSON literal.
        String base64 = Base64.encodeToString(png(4, 3), Base64.NO_WRAP);
        // A file URI exercises the imageUrl path without the HTTP server.
        String url = Uri.fromFile(file("local.png", png(6, 5))).toString();

        assertEquals(0, page.ask("XSImageApi.saveImage", "{imageBase64:'" + base64 + "'}").getInt("code"));
        assertEquals(0, page.ask("XSImageApi.saveImage", "{imageUrl:'" + url + "'}").getInt("code"));

        // The empty call is checked only by its msg; that it adds no row is proven by
        // assertPictures finding exactly two rows.
        assertEquals("调用失败，imageBase64 和 imageUrl 均为空", page.ask("XSImageApi.saveImage", "{}").getString("msg"));
        assertPictures(4, 3, 6, 5);
    }

    @Test
    public void unreadableImagesAreNotSavedNorShared() throws Exception {
        File local = file("share.png", png(2, 2));
        // serve registers /other.png and returns its URL. Renaming the path gives a URL on the
        // same server for a path that was never served.
        String missing = http.serve("/other.png", png(1, 1)).replace("other", "missing");

        // 'A' does not decode to an image, so saveImage answers the failure message.
        assertEquals("保存失败", page.ask("XSImageApi.saveImage", "{imageBase64:'A'}").getString("msg"));
        assertEquals("保存失败", page.ask("XSImageApi.saveImage", "{imageUrl:'" + missing + "'}").getString("msg"));
        // shareImage still answers code 0 when one entry fails: the missing URL is dropped and
        // only the local file reaches EXTRA_STREAM.
        assertEquals(0, page.ask("XSImageApi.shareImage", "{imageList:['" + missing + "','" + local + "']}").getInt("code"));
        // page.started() returns the chooser; the send intent sits inside it under EXTRA_INTENT,
        // as the next test asserts.
        Intent share = page.started().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Arrays.asList(Uri.fromFile(local)), share.getParcelableArrayListExtra(Intent.EXTRA_STREAM));
        // No arguments: neither failed save nor the failed download left a row in Pictures.
        assertPictures();
    }

    @Test
    public void shareImageSendsTheFiles() throws Exception {
        File local = file("share.png", png(2, 2));
        String remote = http.serve("/remote.png", png(7, 3));

        // A local path is shared as it stands, while the remote URL is downloaded and stored
        // first.
        JSONObject answer = page.ask("XSImageApi.shareImage", "{imageList:['" + local + "','" + remote + "']}");

        assertEquals(0, answer.getInt("code"));
        // Only the downloaded 7x3 image becomes a picture row; the local file adds none.
        assertPictures(7, 3);
        Intent chooser = page.started();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, share.getAction());
        assertEquals("image/*", share.getType());
        // Stream order follows imageList order: first the local file's URI, then a file URI built
        // from the stored download's _data path.
        assertEquals(Arrays.asList(Uri.fromFile(local), Uri.fromFile(new File(media.rows.get(0).getAsString("_data")))),
                share.getParcelableArrayListExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void shareImageTakesOneToNineImages() throws Exception {
        // Both bounds are refused with their own msg; the ten entries need not be images to hit
        // the limit.
        assertEquals("调用失败，参数 imageList 不能为空", page.ask("XSImageApi.shareImage", "{imageList:[]}").getString("msg"));
        assertEquals("调用失败，参数 imageList 最多只能传 9 张图片",
                page.ask("XSImageApi.shareImage", "{imageList:[1,2,3,4,5,6,7,8,9,10]}").getString("msg"));
        // Neither refused call started an activity.
        assertNull(page.started());
    }

    private static ArrayList<LocalMedia> picked(File file, String compressPath) {
        // Fills only what the API reads back: real path, file name, MIME type and compress path.
        // It returns a mutable list so callers can addAll a second item.
        LocalMedia item = new LocalMedia();
        item.setRealPath(file.getPath());
        item.setFileName(file.getName());
        item.setMimeType("image/png");
        item.setCompressPath(compressPath);
        return new ArrayList<>(Arrays.asList(item));
    }

    /** PictureSelector ignores an open within 800 ms of the last (a double tap); tests are quicker. */
    private static void afterDoubleTapGuard() throws InterruptedException {
        // Sleeping 850 ms clears the 800 ms window with 50 ms to spare; without it an open soon
        // after an earlier one would be swallowed and page.started() would find nothing.
        Thread.sleep(850);
    }

    @Test
    public void mediaPickerAnswersThePickedItems() throws Exception {
        ArrayList<LocalMedia> items = picked(file("a.png", png(2, 2)), "/cache/a-small.jpg");
        items.addAll(picked(file("b.png", png(3, 3)), "/cache/b-small.jpg"));

        afterDoubleTapGuard();
        // With checkActivities(true), Robolectric throws for a start that resolves to no declared
        // activity, so the picker screen must really be registered.
        shadowOf(app).checkActivities(true);
        // call returns a callback id at once; the answer comes only after the listener fires
        // below, read through page.answer(callback).
        String callback = page.call("XSImageApi.mediaPicker", "{maxCount:2}");
        assertEquals(PictureSelectorWeChatStyleActivity.class.getName(), page.started().getComponent().getClassName());
        // What PictureSelector does when the user confirms the choice.
        PictureSelectionConfig.listener.onResult(items);

        // Each picked item becomes one JSON object: realPath maps to path, compressPath to
        // thumbPath, fileName to fileName and mimeType to type.
        JSONArray answer = page.answer(callback).getJSONArray("data");
        assertEquals(2, answer.length());
        assertEquals(items.get(0).getRealPath(), answer.getJSONObject(0).getString("path"));
        assertEquals("/cache/a-small.jpg", answer.getJSONObject(0).getString("thumbPath"));
        assertEquals("b.png", answer.getJSONObject(1).getString("fileName"));
        assertEquals("image/png", answer.getJSONObject(1).getString("type"));
    }

    @Test
    public void mediaPickerOptionsAndCancel() throws Exception {
        afterDoubleTapGuard();
        shadowOf(app).checkActivities(true);
        String callback = page.call("XSImageApi.mediaPicker",
                "{type:'video',isTakePhoto:false,isSelectGif:true,isThumb:false,maxVideoDuration:30}");
        // Each option lands in the shared PictureSelectionConfig singleton. maxVideoDuration of 30
        // becomes 30000 in videoMaxSecond; isTakePhoto false clears isCamera; isSelectGif sets
        // isGif; isThumb false clears isCompress.
        PictureSelectionConfig config = PictureSelectionConfig.getInstance();
        assertEquals(2, config.chooseMode);
        assertEquals(30000, config.videoMaxSecond);
        assertFalse(config.isCamera);
        assertTrue(config.isGif);
        assertFalse(config.isCompress);
        // A cancel answers the callback with a failure msg rather than leaving it pending.
        PictureSelectionConfig.listener.onCancel();

        assertEquals("用户取消", page.answer(callback).getString("msg"));
    }

    @Test
    public void cameraAnswersTheTakenPhoto() throws Exception {
        File photo = file("photo.jpg", png(5, 5));

        afterDoubleTapGuard();
        shadowOf(app).checkActivities(true);
        String callback = page.call("XSImageApi.camera", "{isThumb:false}");
        assertEquals(PictureCustomCameraActivity.class.getName(), page.started().getComponent().getClassName());
        // With no compress path, thumbPath falls back to the real path, as the asserts below show.
        // The file holds PNG bytes under a .jpg name; only path and name are checked.
        PictureSelectionConfig.listener.onResult(picked(photo, null));

        // camera answers a single object under data, not an array as mediaPicker does.
        JSONObject item = page.answer(callback).getJSONObject("data");
        assertEquals(photo.getPath(), item.getString("path"));
        assertEquals(photo.getPath(), item.getString("thumbPath"));
        assertEquals("photo.jpg", item.getString("fileName"));
    }

    @Test
    public void saveVideoDownloadsAndStoresTheVideo() throws Exception {
        // The content need not be a real video; the test only checks that the bytes are copied
        // unchanged.
        byte[] video = "the bytes of a clip".getBytes("UTF-8");

        JSONObject answer = page.ask("XSImageApi.saveVideo", "{videoUrl:'" + http.serve("/clip.mp4", video) + "'}");

        assertEquals(0, answer.getInt("code"));
        // Videos go to the video collection, so the images collection plays no part here.
        List<ContentValues> rows = media.rowsOf(android.provider.MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
        assertEquals(1, rows.size());
        assertEquals("video/mp4", rows.get(0).getAsString("mime_type"));
        assertTrue(rows.get(0).getAsString("relative_path").startsWith("Movies/"));
        assertFalse(rows.get(0).getAsBoolean("is_pending"));
        assertArrayEquals(video, Files.readAllBytes(new File(rows.get(0).getAsString("_data")).toPath()));
    }

    @Test
    public void saveVideoFailures() throws Exception {
        // A second server is started and then stopped, so its URL names a port nothing listens on
        // and the download itself fails.
        DeviceHttp gone = DeviceHttp.start();
        String url = gone.serve("/clip.mp4", new byte[1]);
        gone.stop();

        // A missing videoUrl is refused before any download is tried.
        assertEquals("调用失败，videoUrl 为空", page.ask("XSImageApi.saveVideo", "{}").getString("msg"));
        assertEquals("下载失败，请重试", page.ask("XSImageApi.saveVideo", "{videoUrl:'" + url + "'}").getString("msg"));
    }

    @Test
    public void saveVideoOnFullStorageFailsAndRemovesTheEntry() throws Exception {
        // full makes the fake store fail the write. The API must then remove the row it inserted,
        // so the video collection ends empty.
        media.full = true;

        assertEquals("保存失败", page.ask("XSImageApi.saveVideo", "{videoUrl:'" + http.serve("/clip.mp4", new byte[9]) + "'}").getString("msg"));
        assertTrue(media.rowsOf(android.provider.MediaStore.Video.Media.EXTERNAL_CONTENT_URI).isEmpty());
    }

    @Test
    public void saveVideoBeforeAndroid10FailsWhenTheFileCannotBeWritten() throws Exception {
        // A file named Movies leaves no room for the Movies folder.
        assertTrue(new File(Environment.getExternalStorageDirectory(), "Movies").createNewFile());
        // SDK_INT is forced to 28 to take the pre-Android-10 path, which writes into the Movies
        // folder under external storage. The finally restores it so the changed static value
        // cannot leak past this test.
        int sdk = Build.VERSION.SDK_INT;
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 28);
        try {
            assertEquals("保存失败", page.ask("XSImageApi.saveVideo", "{videoUrl:'" + http.serve("/clip.mp4", new byte[9]) + "'}").getString("msg"));
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
    }
}
