/*
 * Brings the Robolectric application up as a real process start would, then blocks until
 * background sync has run once. start() first patches the process name and the active network,
 * then creates every manifest content provider so the app's start-up code runs. Last, it polls
 * WorkManager until a SyncWorker has finished a period and been enqueued again.
 */
package support;

import android.app.Application;
import android.content.ContentProvider;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;

import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.impl.WorkManagerImpl;
import androidx.work.impl.model.WorkSpec;

import com.ixmeto.offlinemodule.internal.workers.SyncWorker;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import java.util.Arrays;
import java.util.Comparator;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import static org.robolectric.Shadows.shadowOf;

/**
 * What Android does at process start and Robolectric leaves out: names the process, presents the
 * connected, validated network of an online device and creates the manifest's content providers
 * (XSWebSDKInstaller, WorkManager's start-up), highest initOrder first.
 */
public final class Host {
    private Host() {
    }

    /**
     * Starts the app and returns once the SyncWorker that start-up schedules has run once, against
     * the module server set in the prefs before this call (the placeholder when none is).
     */
    @SuppressWarnings("unchecked")
    public static Application start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Android names the app's process after its package; Robolectric leaves it empty, and
        // WorkManager then takes the process for a secondary one and runs no work.
        app.getApplicationInfo().processName = app.getPackageName();
        // Robolectric's default network is not validated: WorkManager would hold CONNECTED work.
        ConnectivityManager connectivity = app.getSystemService(ConnectivityManager.class);
        // The capabilities are attached to the network already reported as active, so code asking
        // for the active network's capabilities sees this set.
        NetworkCapabilities capabilities = ShadowNetworkCapabilities.newInstance();
        shadowOf(capabilities).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), capabilities);
        ProviderInfo[] providers = app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PROVIDERS).providers;
        // Negating initOrder sorts descending, so a provider with initOrder 10 is created before
        // one with 0; equal orders keep manifest order because Arrays.sort on objects is stable.
        Arrays.sort(providers, Comparator.comparingInt((ProviderInfo info) -> -info.initOrder));
        for (ProviderInfo info : providers) {
            // create(info) attaches the provider with its manifest entry and runs its onCreate.
            Robolectric.buildContentProvider(
                    (Class<? extends ContentProvider>) Class.forName(info.name)).create(info);
        }
        // Room rejects queries on the main looper's thread, which is the test thread here, so the
        // work spec lookup goes to this single thread; it is shut down however the wait ends.
        ExecutorService database = Executors.newSingleThreadExecutor();
        try {
            OfflineHost.waitFor("the start-up SyncWorker", () -> {
                for (WorkInfo info : WorkManager.getInstance(app).getWorkInfosByTag(SyncWorker.class.getName()).get()) {
                    String id = info.getId().toString();
                    WorkSpec spec = database.submit(() -> WorkManagerImpl.getInstance(app).getWorkDatabase()
                            .workSpecDao().getWorkSpec(id)).get();
                    // A periodic run that has ended is enqueued again with its period's start time.
                    if (spec.periodStartTime > 0 && info.getState() == WorkInfo.State.ENQUEUED) {
                        return true;
                    }
                }
                return false;
            });
        } finally {
            database.shutdown();
        }
        return app;
    }
}
