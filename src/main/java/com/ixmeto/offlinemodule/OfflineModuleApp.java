/*
 * Holds process-wide state for an offline module. launch stores the application context and host
 * version, logs versions and initializes the repository, and only after that sets the flag that
 * sync and OfflineModuleContextKt.of check. sync schedules WorkManager jobs through
 * enqueueSyncWork. When the lazily computed install-or-upgrade check is true, enqueueSyncWork
 * first cancels all WorkManager work. The work scheduling and the upgrade check read the
 * application context stored during launch, so they depend on launch having succeeded first.
 */
package com.ixmeto.offlinemodule;

import android.content.Context;
import android.content.pm.PackageManager;

import com.ixmeto.offlinemodule.internal.OfflineModuleInstallerKt;
import com.ixmeto.offlinemodule.internal.data.repository.OfflineModuleRepository;
import com.ixmeto.offlinemodule.internal.utilities.LoggerKt;
import com.ixmeto.offlinemodule.internal.utilities.UtilKt;
import com.ixmeto.offlinemodule.internal.workers.CleanWorker;
import com.ixmeto.offlinemodule.internal.workers.SyncWorker;

import androidx.work.Constraints;
import androidx.work.WorkManager;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.PeriodicWorkRequest;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.jvm.internal.Intrinsics;

import java.util.concurrent.TimeUnit;

/**
 * Process-wide entry point. launch must succeed before sync or OfflineModuleContextKt.of
 * do anything.
 */
public final class OfflineModuleApp {
    public static final String TAG = "OfflineModuleApp";
    /**
     * Set only after initialize returns without throwing, and never cleared, so a failed launch
     * can be retried.
     */
    public static boolean initialized;
    public static final OfflineModuleApp INSTANCE = new OfflineModuleApp();
    /**
     * Evaluated once, on the first getValue, then cached for the life of the process. It reads the
     * stored application context, so it must not be read before launch.
     */
    public static final Lazy firstInstallOrUpgrade = LazyKt.lazy(UpgradeCheck.INSTANCE);

    private final void enqueueSyncWork() {
        LoggerKt.log(TAG, "enqueueSyncWork");
        Throwable error = null;
        try {
            // Because the flag is cached, every sync in the same process repeats this cancel-all
            // whenever the flag is true.
            if (isFirstInstallOrUpgrade()) {
                LoggerKt.log(TAG, "cancelAllWork");
                WorkManager workManager = WorkManager.getInstance(OfflineModuleInstallerKt.getApplicationContext());
                // Cancel all work on the work manager's background executor
                workManager.cancelAllWork();
            }
            Constraints.Builder constraintsBuilder = new Constraints.Builder();
            constraintsBuilder.setRequiredNetworkType(NetworkType.CONNECTED);
            Constraints syncConstraints = constraintsBuilder.build();
            Intrinsics.checkNotNullExpressionValue(syncConstraints, "Builder()\n              …\n                .build()");
            // Fifteen minutes is WorkManager's minimum periodic interval, and the network
            // constraint keeps the job from running without a connection.
            PeriodicWorkRequest.Builder requestBuilder = new PeriodicWorkRequest.Builder(SyncWorker.class, 15L, TimeUnit.MINUTES);
            // Tag the request and attach the network constraint
            requestBuilder.addTag("periodicSyncWork");
            requestBuilder.setConstraints(syncConstraints);
            PeriodicWorkRequest periodicWorkRequest = requestBuilder.build();
            Intrinsics.checkNotNullExpressionValue(periodicWorkRequest, "Builder(\n               …(syncConstraints).build()");
            WorkManager workManager = WorkManager.getInstance(OfflineModuleInstallerKt.getApplicationContext());
            // Cancel previously scheduled periodic sync work by its tag
            workManager.cancelAllWorkByTag("periodicSyncWork");
            // Each call replaces the periodic job, which restarts its schedule, and enqueues a
            // fresh one-time CleanWorker run.
            WorkManager.getInstance(OfflineModuleInstallerKt.getApplicationContext()).enqueue(periodicWorkRequest);
            WorkManager.getInstance(OfflineModuleInstallerKt.getApplicationContext()).enqueue(new OneTimeWorkRequest.Builder(CleanWorker.class).build());
        } catch (Throwable thrown) {
            error = thrown;
        }
        // Failures are caught and only logged, so sync returns normally either way.
        if (error != null) {
            LoggerKt.log(TAG, "enqueueSyncWork " + error);
        }
    }

    private final void initialize(Context context) throws PackageManager.NameNotFoundException {
        Context applicationContext = context.getApplicationContext();
        Intrinsics.checkNotNullExpressionValue(applicationContext, "context.applicationContext");
        // Stored first because the version lookup and the log below read it back through
        // OfflineModuleInstallerKt.
        OfflineModuleInstallerKt.setApplicationContext(applicationContext);
        // getPackageInfo throws NameNotFoundException if the package is not found, and launch
        // turns that into a failure result.
        String versionName = OfflineModuleInstallerKt.getApplicationContext().getPackageManager().getPackageInfo(OfflineModuleInstallerKt.getApplicationContext().getPackageName(), 0).versionName;
        Intrinsics.checkNotNullExpressionValue(versionName, "applicationContext.packa…ckageName, 0).versionName");
        OfflineModuleInstallerKt.setAppVersion(versionName);
        String appVersion = OfflineModuleInstallerKt.getAppVersion();
        Context appContext = context.getApplicationContext();
        Intrinsics.checkNotNullExpressionValue(appContext, "context.applicationContext");
        LoggerKt.log(TAG, "===[Host:" + appVersion + ", OfflineModuleSDK:" + UtilKt.offlineLibraryVersion(appContext) + "]===");
        // Repository setup runs last, once the context and version are in place.
        OfflineModuleRepository.INSTANCE.initialize();
    }

    public final boolean isFirstInstallOrUpgrade() {
        return ((Boolean) firstInstallOrUpgrade.getValue()).booleanValue();
    }

    public static Object launch(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        Object result = Unit.INSTANCE;
        try {
            if (!initialized) {
                INSTANCE.initialize(context);
                initialized = true;
                LoggerKt.log(TAG, "launch success");
            }
        } catch (Throwable thrown) {
            // The thrown error is returned, wrapped by ResultKt.createFailure, instead of
            // propagating; success returns Unit.
            result = ResultKt.createFailure(thrown);
        }
        return result;
    }

    public static boolean isReady() {
        return initialized;
    }

    /**
     * Schedules the periodic SyncWorker and a CleanWorker run. The context is any of the app's; the
     * work uses the application context stored by launch.
     */
    public static void sync(Context context) {
        // Before a successful launch this returns silently and schedules nothing.
        if (isReady()) {
            INSTANCE.enqueueSyncWork();
        }
    }
}
