/*
 * Exercises LogManager.uploadLogs against a local LogUploadServer whose URL is written into the
 * shared preference the uploader reads. upload turns the Kotlin callback into a CompletableFuture
 * and waits up to 20 seconds for the stored path, which is empty on failure. Tests check which
 * dated .glog files go into the zip, that no local zip is left behind and that a refused upload
 * stores nothing.
 */
package device;

import android.app.Application;
import android.content.Context;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.*;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipFile;

import app.common.LogManager;
import app.common.AppLogger;
import kotlin.Unit;
import standin.LogUploadServer;
import support.Host;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class LogUploadTest {
    private Application app;
    private LogUploadServer server;

    @Before
    public void start() throws Exception {
        app = Host.start();
        server = LogUploadServer.start(0);
        // commit writes synchronously, so the server URL is in place before any upload reads it.
        app.getSharedPreferences("xs_shared_preference", Context.MODE_PRIVATE).edit()
                .putString("grape_setting.log_server_url", server.url()).commit();
    }

    @After
    public void stop() {
        server.stop();
    }

    private String upload(int days) throws Exception {
        CompletableFuture<String> answer = new CompletableFuture<>();
        // The lambda must return Unit.INSTANCE to satisfy the Kotlin function type.
        LogManager.uploadLogs(days, false, path -> {
            answer.complete(path);
            return Unit.INSTANCE;
        });
        // If no path arrives within 20 seconds, get throws and fails the test instead of hanging.
        return answer.get(20, TimeUnit.SECONDS);
    }

    private static String day(int back) {
        // day(0) is today and day(1) yesterday, in the yyyy-MM-dd form of the log folder names;
        // 86400000 ms is one day.
        return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(System.currentTimeMillis() - back * 86400000L);
    }

    private static List<String> entries(String zip) throws Exception {
        List<String> names = new ArrayList<>();
        try (ZipFile file = new ZipFile(zip)) {
            file.stream().forEach(entry -> names.add(entry.getName()));
        }
        // Sorting makes the comparison ignore entry order in the zip. Yesterday's folder sorts
        // before today's, so day(1)/b.glog comes first.
        Collections.sort(names);
        return names;
    }

    @Test
    public void uploadZipsTodaysLogsAndAnswersTheStoredPath() throws Exception {
        // Logging one line gives today's XsWeb.glog content, which ends with the level tag and
        // message.
        AppLogger.log("page opened");

        String stored = upload(1);

        // The answered path is exactly the one file the server stored.
        assertEquals(Arrays.asList(new File(stored)), server.storedFiles());
        try (ZipFile zip = new ZipFile(stored)) {
            assertEquals(1, zip.size());
            assertTrue(new String(zip.getInputStream(zip.getEntry(day(0) + "/XsWeb.glog")).readAllBytes(), "UTF-8")
                    .endsWith(":[I] page opened\n"));
        }
        // The temporary zip is removed from the local log directory after upload.
        assertEquals(0, new File(app.getFilesDir(), "log").list((dir, name) -> name.endsWith(".zip")).length);
    }

    @Test
    public void onlyTheGlogFilesOfTheLastDaysAreZipped() throws Exception {
        // notes.txt is skipped for not being a .glog, and day(2) falls outside a two-day window.
        // upload(2) therefore zips b.glog, a.glog and today's XsWeb.glog.
        for (String path : new String[]{day(0) + "/a.glog", day(0) + "/notes.txt", day(1) + "/b.glog", day(2) + "/c.glog"}) {
            File file = new File(app.getFilesDir(), "log/" + path);
            file.getParentFile().mkdirs();
            Files.write(file.toPath(), path.getBytes());
        }

        assertEquals(Arrays.asList(day(1) + "/b.glog", day(0) + "/XsWeb.glog", day(0) + "/a.glog"),
                entries(upload(2)));
    }

    @Test
    public void refusedUploadAnswersEmptyPath() throws Exception {
        // When the server answers 500, the callback gets an empty path and nothing is stored.
        server.setError(500);

        assertEquals("", upload(1));
        assertTrue(server.storedFiles().isEmpty());
    }
}
