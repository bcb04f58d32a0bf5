package device;

import android.app.Application;
import android.content.Context;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import app.common.LogManager;
import glog.android.Glog;
import kotlin.Unit;
import standin.LogUploadServer;
import support.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

@RunWith(RobolectricTestRunner.class)
public class LogUploadTest {
    private Application app;
    private LogUploadServer server;

    @Before
    public void start() throws Exception {
        app = Host.start();
        server = LogUploadServer.start(0);
        app.getSharedPreferences("xs_shared_preference", Context.MODE_PRIVATE).edit()
                .putString("grape_setting.log_server_url", server.url()).commit();
    }

    @After
    public void stop() {
        server.stop();
    }

    private String upload(int days) throws Exception {
        CompletableFuture<String> answer = new CompletableFuture<>();
        LogManager.uploadLogs(days, false, path -> {
            answer.complete(path);
            return Unit.INSTANCE;
        });
        return answer.get(20, TimeUnit.SECONDS);
    }

    private static String text(ZipFile zip, ZipEntry entry) throws Exception {
        return new String(zip.getInputStream(entry).readAllBytes(), StandardCharsets.UTF_8);
    }

    @Test
    public void uploadZipsTodaysLogsAndAnswersTheStoredPath() throws Exception {
        Glog logger = new Glog(app.getFilesDir() + "/log", "app");
        LogManager.loggers.put("app", logger);
        logger.write("page opened");

        String stored = upload(1);

        assertEquals(1, server.storedFiles().size());
        assertEquals(server.storedFiles().get(0).getAbsolutePath(), stored);
        String today = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date());
        try (ZipFile zip = new ZipFile(stored)) {
            assertEquals(1, zip.size());
            assertEquals("page opened\n", text(zip, zip.getEntry(today + "/app.glog")));
        }
        assertFalse(new File(app.getFilesDir(), "log").list((dir, name) -> name.endsWith(".zip")).length > 0);
    }
}
