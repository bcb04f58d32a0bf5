package offline;

import android.app.Application;
import android.content.Context;

import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import com.ixmeto.offlinemodule.LoadMode;
import com.ixmeto.offlinemodule.ModuleContext;
import com.ixmeto.offlinemodule.OfflineModule;
import com.ixmeto.offlinemodule.OfflineModuleContextKt;
import com.ixmeto.offlinemodule.internal.data.loader.FailedReason;
import com.ixmeto.offlinemodule.internal.data.loader.LoadState;
import com.ixmeto.offlinemodule.internal.data.model.MppManifest;
import com.ixmeto.offlinemodule.internal.data.repository.LocalDataSource;
import com.ixmeto.offlinemodule.internal.utilities.ManifestUtilKt;
import com.ixmeto.offlinemodule.internal.workers.CleanWorker;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import kotlin.io.FilesKt;
import kotlinx.coroutines.CoroutineScopeKt;
import standin.ModuleServer;
import support.OfflineHost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The loader's LOCAL_FIRST / REMOTE_FIRST rules, install records and the cleaner. */
@RunWith(RobolectricTestRunner.class)
public class LoaderRulesTest {
    private ModuleServer server;
    private Application app;

    @Before
    public void start() throws Exception {
        // The server starts from the no-modules directory, and each test publishes the modules it
        // loads.
        server = ModuleServer.start(0, new File("no-modules"));
        // OfflineHost.start is given the server, so the server must be started first.
        app = OfflineHost.start(server);
    }

    @After
    public void stop() {
        server.stop();
    }

    private static ModuleContext load(String moduleId, LoadMode mode) throws Exception {
        // Every context uses env prod and a null third argument, the same key record looks up.
        ModuleContext context = OfflineModuleContextKt.of(new OfflineModule(moduleId, "prod", null, mode),
                CoroutineScopeKt.MainScope());
        context.load();
        // The wait ends on either end state; callers that need success assert it through
        // loadedMd5.
        OfflineHost.waitFor(moduleId + " loaded", () -> context.getLoadState().getValue() instanceof LoadState.Succeed
                || context.getLoadState().getValue() instanceof LoadState.Failed);
        return context;
    }

    private static String loadedMd5(ModuleContext context) {
        LoadState state = context.getLoadState().getValue();
        assertTrue(state.toString(), state instanceof LoadState.Succeed);
        return ((LoadState.Succeed) state).getMppManifest().getMd5();
    }

    private static MppManifest record(String moduleId) {
        // Returns null when nothing is recorded for the module, as the failure tests assert.
        return LocalDataSource.INSTANCE.getModuleInfo(moduleId, "prod", null);
    }

    private void publish(String moduleId, String version, int upgradeStrategy) throws Exception {
        // A newer publish replaces what the server offers, so server.md5 then names the newest
        // package.
        server.addModule(moduleId, OfflineHost.moduleDir(version, upgradeStrategy));
    }

    @Test
    public void remoteFirstFallsBackToInstalledPackageOnlyWhenServerIsUnreachable() throws Exception {
        publish("rf", "1.0.0", 0);
        String md5 = loadedMd5(load("rf", LoadMode.REMOTE_FIRST));
        // With the server stopped, REMOTE_FIRST falls back to the installed package and loads the
        // same md5. A module never installed has nothing to fall back to and fails with
        // LoadFailed.
        server.stop();
        assertEquals(md5, loadedMd5(load("rf", LoadMode.REMOTE_FIRST)));
        LoadState state = load("never", LoadMode.REMOTE_FIRST).getLoadState().getValue();
        assertTrue(state.getFailedReason() instanceof FailedReason.LoadFailed);
    }

    @Test
    public void remoteFirstUsesNewVersionAtOnceUnlessSilentUpgrade() throws Exception {
        publish("up", "1.0.0", 0);
        load("up", LoadMode.REMOTE_FIRST);
        // With upgrade strategy 0, the next REMOTE_FIRST load takes the new package at once.
        publish("up", "2.0.0", 0);
        assertEquals(server.md5("up", "prod"), loadedMd5(load("up", LoadMode.REMOTE_FIRST)));

        // Strategy 1 keeps running the old version: the load answers the old md5, the new package
        // shows up as the candidate once fetched, and the record already names the new md5.
        publish("quiet", "1.0.0", 1);
        String old = loadedMd5(load("quiet", LoadMode.REMOTE_FIRST));
        publish("quiet", "2.0.0", 1);
        ModuleContext context = load("quiet", LoadMode.REMOTE_FIRST);
        assertEquals(old, loadedMd5(context));
        OfflineHost.waitFor("candidate", () -> context.getCandidateModule().getValue() != null);
        assertEquals(server.md5("quiet", "prod"), context.getCandidateModule().getValue().getMd5());
        assertEquals(server.md5("quiet", "prod"), record("quiet").getMd5());
    }

    @Test
    public void localFirstDownloadsWhenNothingInstalledElseUpdatesInBackground() throws Exception {
        publish("lf", "1.0.0", 0);
        // With nothing installed, LOCAL_FIRST has to download, so it gets the server's md5.
        String first = loadedMd5(load("lf", LoadMode.LOCAL_FIRST));
        assertEquals(server.md5("lf", "prod"), first);
        publish("lf", "2.0.0", 0);
        // Once a package is installed, LOCAL_FIRST answers it at once and installs the new one
        // later, so the record has to be polled.
        assertEquals(first, loadedMd5(load("lf", LoadMode.LOCAL_FIRST)));
        OfflineHost.waitFor("background install", () -> server.md5("lf", "prod").equals(record("lf").getMd5()));
    }

    @Test
    public void packageWhoseManifestNamesAnotherVersionIsNotInstalled() throws Exception {
        // head is shared by the packed manifest and the listed one, so the two differ only in
        // version.
        String head = "{\"moduleId\":\"vm\",\"env\":\"prod\",\"entryUrl\":\"https://mpp.example/vm/index.html\",";
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry("index.html"));
            zip.write("<html></html>".getBytes(StandardCharsets.UTF_8));
            zip.putNextEntry(new ZipEntry("mpp.manifest"));
            zip.write((head + "\"version\":\"2.0.0\"}").getBytes(StandardCharsets.UTF_8));
        }
        byte[] zip = bytes.toByteArray();
        // The md5 of the zip bytes in lowercase hex matches what the listing claims, so only the
        // version mismatch can make the load fail.
        StringBuilder md5 = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(zip)) {
            md5.append(String.format("%02x", b));
        }
        // A platform that lists version 1.0.0 with a package packed as 2.0.0.
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        // A JDK HttpServer on an ephemeral loopback port; base is built from the port it chose.
        String base = "http://127.0.0.1:" + http.getAddress().getPort() + "/";
        byte[] manifest = ("{\"code\":0,\"data\":" + head + "\"version\":\"1.0.0\",\"md5\":\"" + md5
                + "\",\"downloadPath\":\"" + base + "vm.zip\"}}").getBytes(StandardCharsets.UTF_8);
        http.createContext("/", exchange -> {
            // Paths ending in .zip get the package; every other path gets the manifest listing.
            byte[] body = exchange.getRequestURI().getPath().endsWith(".zip") ? zip : manifest;
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        http.start();
        try {
            // The qt_module_url preference points the loader at this server instead of
            // ModuleServer.
            app.getSharedPreferences("xs_shared_preference", Context.MODE_PRIVATE).edit()
                    .putString("grape_setting.qt_module_url", base).commit();
            LoadState state = load("vm", LoadMode.REMOTE_FIRST).getLoadState().getValue();
            // The failure must come from the manifest check, and no install record may be saved.
            assertTrue(state.toString(), state instanceof LoadState.Failed
                    && state.getFailedReason().getMessage().contains("mppManifest校验错误"));
            assertNull(record("vm"));
        } finally {
            http.stop(0);
        }
    }

    @Test
    public void unavailableModuleFailsAndLosesItsPackage() throws Exception {
        publish("gone", "1.0.0", 0);
        load("gone", LoadMode.REMOTE_FIRST);
        // The install dir is read before the module is made unavailable, because installDir needs
        // the record that will be deleted.
        File dir = ManifestUtilKt.installDir(record("gone"));
        // Once the server reports the module unavailable, the load fails with Unavailable. The
        // record and dir are removed afterwards, hence the waitFor.
        server.setUnavailable("gone", true);
        LoadState state = load("gone", LoadMode.REMOTE_FIRST).getLoadState().getValue();
        assertTrue(state.getFailedReason() instanceof FailedReason.Unavailable);
        OfflineHost.waitFor("deletion", () -> record("gone") == null);
        assertFalse(dir.exists());
    }

    @Test
    public void recordWhoseFilesAreGoneIsDroppedAndDownloadedAgain() throws Exception {
        publish("lost", "1.0.0", 0);
        load("lost", LoadMode.REMOTE_FIRST);
        File dir = ManifestUtilKt.installDir(record("lost"));
        // Only the files are removed; the record still names this directory.
        assertTrue(FilesKt.deleteRecursively(dir));
        // LOCAL_FIRST finds a record without files, drops it and downloads again into the same
        // directory, leaving exactly one record for lost.
        load("lost", LoadMode.LOCAL_FIRST);
        assertTrue(new File(dir, "index.html").isFile());
        assertEquals(1, LocalDataSource.INSTANCE.getAllModuleInfo().stream()
                .filter(m -> m.getModuleId().equals("lost")).count());
    }

    @Test
    public void downloadStartedDuringCleanUpIsLeftAlone() throws Exception {
        // An old install of many files keeps the clean-up busy deleting it.
        File big = OfflineHost.moduleDir("1.0.0", 0);
        // 20000 one-byte files make the deletion slow enough to overlap the download below.
        for (int i = 0; i < 20000; i++) {
            Files.write(new File(big, i + ".txt").toPath(), new byte[]{1});
        }
        server.addModule("big", big);
        load("big", LoadMode.REMOTE_FIRST);
        File oldDir = ManifestUtilKt.installDir(record("big"));
        // The file count is noted so the loop can tell when deletion has begun.
        int files = oldDir.list().length;
        publish("big", "2.0.0", 0);
        load("big", LoadMode.REMOTE_FIRST);
        publish("fresh", "1.0.0", 0);

        OneTimeWorkRequest request = OneTimeWorkRequest.from(CleanWorker.class);
        WorkManager workManager = WorkManager.getInstance(app);
        workManager.enqueue(request);
        long end = System.currentTimeMillis() + 30000;
        // Loops until the old install has lost a file or vanished, idling the main looper so
        // WorkManager can run, within a 30-second limit.
        while (oldDir.exists() && oldDir.list().length == files) {
            assertTrue("clean-up under way", System.currentTimeMillis() < end);
            ShadowLooper.idleMainLooper();
        }
        // fresh is downloaded while the clean-up is still running, and its files must survive it.
        assertEquals(server.md5("fresh", "prod"), loadedMd5(load("fresh", LoadMode.REMOTE_FIRST)));
        OfflineHost.waitFor("CleanWorker run",
                () -> workManager.getWorkInfoById(request.getId()).get().getState().isFinished());
        assertTrue(new File(ManifestUtilKt.installDir(record("fresh")), "index.html").isFile());
    }

    @Test
    public void cleanWorkerKeepsOnlyTheNewestInstall() throws Exception {
        publish("cl", "1.0.0", 0);
        load("cl", LoadMode.REMOTE_FIRST);
        File oldDir = ManifestUtilKt.installDir(record("cl"));
        File oldZip = ManifestUtilKt.downloadFile(record("cl"));
        publish("cl", "2.0.0", 0);
        load("cl", LoadMode.REMOTE_FIRST);
        MppManifest newest = record("cl");
        // A directory beside the installs with no record must also be removed by the cleaner.
        File stray = new File(oldDir.getParentFile(), "0123456789abcdef");
        assertTrue(stray.mkdirs() && oldDir.isDirectory() && oldZip.isFile());

        OneTimeWorkRequest request = OneTimeWorkRequest.from(CleanWorker.class);
        WorkManager workManager = WorkManager.getInstance(app);
        workManager.enqueue(request);
        OfflineHost.waitFor("CleanWorker run",
                () -> workManager.getWorkInfoById(request.getId()).get().getState() == WorkInfo.State.SUCCEEDED);

        // Exactly one record with the newest md5 remains, and its manifest file is still present.
        assertEquals(1, LocalDataSource.INSTANCE.getAllModuleInfoByMd5("cl", "prod", newest.getMd5()).size());
        assertEquals(newest.getMd5(), record("cl").getMd5());
        assertTrue(ManifestUtilKt.manifestFile(newest).isFile());
        // The old install dir, its downloaded zip and the stray directory are all gone.
        assertFalse(oldDir.exists() || stray.exists() || oldZip.exists());
    }
}
