/*
 * Checks the WorkManager jobs the offline SDK schedules and what SyncWorker does to installed
 * modules. The first test reads the enqueued periodic request back from WorkManager's own database
 * to check that it is periodic and needs a connected network. It then waits for the single
 * CleanWorker run to succeed and checks that a second sync leaves one unfinished periodic request.
 * The second test points the SDK at a ModuleServer through a shared-preference setting and lets
 * the start-up sync install two modules. It then marks one unavailable and adds a third, so the
 * next sync installs the new module and deletes the old one's record and folder.
 */
package offline;

import android.app.Application;
import android.content.Context;

import androidx.work.NetworkType;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.impl.WorkManagerImpl;
import androidx.work.impl.model.WorkSpec;

import com.ixmeto.offlinemodule.OfflineModuleApp;
import com.ixmeto.offlinemodule.internal.data.repository.LocalDataSource;
import com.ixmeto.offlinemodule.internal.utilities.ManifestUtilKt;
import com.ixmeto.offlinemodule.internal.workers.CleanWorker;
import com.ixmeto.offlinemodule.internal.workers.SyncWorker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;

import standin.ModuleServer;
import support.OfflineHost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Job 21: sync() schedules SyncWorker and CleanWorker; SyncWorker installs and deletes modules. */
@RunWith(RobolectricTestRunner.class)
public class SyncWorkTest {

    @Test
    public void startSchedulesPeriodicSyncAndOneClean() throws Exception {
        Application app = OfflineHost.start(null);
        WorkManager workManager = WorkManager.getInstance(app);
        // The periodic request is looked up by its "periodicSyncWork" tag.
        List<WorkInfo> sync = workManager.getWorkInfosByTag("periodicSyncWork").get();
        assertEquals(1, sync.size());
        assertEquals(WorkInfo.State.ENQUEUED, sync.get(0).getState());
        // WorkManager tags every request with its worker's class name, so this tag shows the
        // request runs SyncWorker.
        assertTrue(sync.get(0).getTags().contains(SyncWorker.class.getName()));
        String id = sync.get(0).getId().toString();
        // The WorkSpec query runs on a separate executor thread and its result is awaited with
        // get(), so it does not run on the test's main thread.
        WorkSpec spec = Executors.newSingleThreadExecutor().submit(() ->
                WorkManagerImpl.getInstance(app).getWorkDatabase().workSpecDao().getWorkSpec(id)).get();
        assertTrue(spec.isPeriodic());
        assertEquals(NetworkType.CONNECTED, spec.constraints.getRequiredNetworkType());
        // CleanWorker is found by its class-name tag. Exactly one request in SUCCEEDED means it
        // was enqueued once and ran to the end.
        OfflineHost.waitFor("CleanWorker run", () -> {
            List<WorkInfo> clean = workManager.getWorkInfosByTag(CleanWorker.class.getName()).get();
            return clean.size() == 1 && clean.get(0).getState() == WorkInfo.State.SUCCEEDED;
        });

        // Syncing again replaces the periodic request rather than adding one.
        OfflineModuleApp.sync(app);
        // A replaced request can still be listed in a finished state, so only unfinished requests
        // are counted.
        List<WorkInfo.State> states = new ArrayList<>();
        for (WorkInfo info : workManager.getWorkInfosByTag("periodicSyncWork").get()) {
            states.add(info.getState());
        }
        assertEquals(1, states.stream().filter(s -> !s.isFinished()).count());
    }

    @Test
    public void startUpSyncInstallsListedModulesAndSyncDeletesUnavailable() throws Exception {
        ModuleServer server = ModuleServer.start(0, new File("no-modules"));
        try {
            server.addModule("s1", OfflineHost.moduleDir("1.0.0", 0));
            server.addModule("s2", OfflineHost.moduleDir("1.0.0", 0));
            Application app = RuntimeEnvironment.getApplication();
            app.getSharedPreferences("xs_shared_preference", Context.MODE_PRIVATE).edit()
                    .putString("grape_setting.qt_module_url", server.url()).commit();
            OfflineHost.start(null);
            OfflineHost.waitFor("s1 and s2 installed", () -> installed("s1") && installed("s2"));
            // The install dir is captured while s2's record still exists, because afterwards
            // getModuleInfo returns null and the folder could not be found.
            File s2Dir = ManifestUtilKt.installDir(LocalDataSource.INSTANCE.getModuleInfo("s2", "prod", null));

            server.setUnavailable("s2", true);
            server.addModule("s3", OfflineHost.moduleDir("1.0.0", 0));
            OfflineModuleApp.sync(app);
            // The s3 install is the sign that the later sync has run, and only then are s2's
            // record and folder checked.
            OfflineHost.waitFor("s3 installed", () -> installed("s3"));
            assertNull(LocalDataSource.INSTANCE.getModuleInfo("s2", "prod", null));
            assertFalse(s2Dir.exists());
        } finally {
            server.stop();
        }
    }

    /**
     * A module counts as installed once a record exists for it under "prod".
     */
    private static boolean installed(String moduleId) {
        return LocalDataSource.INSTANCE.getModuleInfo(moduleId, "prod", null) != null;
    }
}
