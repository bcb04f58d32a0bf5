package com.ixmeto.offlinemodule;

import android.content.Context;
import android.content.pm.PackageManager;

import com.ixmeto.offlinemodule.internal.OfflineModuleInstallerKt;
import com.ixmeto.offlinemodule.internal.data.repository.OfflineModuleRepository;
import com.ixmeto.offlinemodule.internal.utilities.LoggerKt;
import com.ixmeto.offlinemodule.internal.utilities.UtilKt;
import com.ixmeto.offlinemodule.internal.workers.CleanWorker;
import com.ixmeto.offlinemodule.internal.workers.SyncWorker;

import e.d0.Constraints;
import e.d0.WorkRequest;
import e.d0.f0.WorkManagerImpl;
import e.d0.f0.s.d_2;
import e.d0.f0.s.u.WorkManagerTaskExecutor;
import e.d0.NetworkType;
import e.d0.OneTimeWorkRequest;
import e.d0.PeriodicWorkRequest;

import f.g.a.a.p1.b;

import i.Lazy;
import i.Result;
import i.Unit;
import i.u.b.Intrinsics;

import java.util.concurrent.TimeUnit;

/**
 * Process-wide entry point. launch_IoAF18A must succeed before sync or OfflineModuleContextKt.of
 * do anything.
 */
public final class OfflineModuleApp {
    public static final String TAG = "OfflineModuleApp";
    public static boolean initialized;
    public static final OfflineModuleApp INSTANCE = new OfflineModuleApp();
    /**
     * UpgradeCheck reads the stored application context, so this must not be read before
     * initialize has run.
     */
    public static final Lazy isFirstInstallOrUpgrade$delegate = b.a(UpgradeCheck.INSTANCE);

    private final void enqueueSyncWork() {
        LoggerKt.log(TAG, "enqueueSyncWork");
        Object obj;
        try {
            // After a first install or upgrade, all earlier work is dropped so stale jobs from the
            // old version do not run.
            if (isFirstInstallOrUpgrade()) {
                LoggerKt.log(TAG, "cancelAllWork");
                WorkManagerImpl workManager = WorkManagerImpl.a(OfflineModuleInstallerKt.getApplicationContext());
                // Cancel all work on the work manager's background executor
                d_2 cancelAllRunnable = new d_2(workManager);
                ((WorkManagerTaskExecutor) workManager.d).a.execute(cancelAllRunnable);
            }
            Constraints.Builder constraintsBuilder = new Constraints.Builder();
            // Syncs only while a network connection is available.
            constraintsBuilder.c = NetworkType.CONNECTED;
            Constraints syncConstraints = new Constraints(constraintsBuilder);
            Intrinsics.b(syncConstraints, "Builder()\n              …\n                .build()");
            // Fifteen minutes is the shortest period WorkManager allows for periodic work.
            WorkRequest.Builder requestBuilder = new PeriodicWorkRequest.Builder(SyncWorker.class, 15L, TimeUnit.MINUTES);
            // Tag the request and attach the network constraint
            requestBuilder.d.add("periodicSyncWork");
            requestBuilder.c.j = syncConstraints;
            WorkRequest workRequest = requestBuilder.a();
            Intrinsics.b(workRequest, "Builder(\n               …(syncConstraints).build()");
            PeriodicWorkRequest periodicWorkRequest = (PeriodicWorkRequest) workRequest;
            WorkManagerImpl workManagerImpl = WorkManagerImpl.a(OfflineModuleInstallerKt.getApplicationContext());
            // Cancel previously scheduled periodic sync work by its tag
            e.d0.f0.s.b cancelByTagRunnable = new e.d0.f0.s.b(workManagerImpl, "periodicSyncWork");
            ((WorkManagerTaskExecutor) workManagerImpl.d).a.execute(cancelByTagRunnable);
            // Enqueued after the tag cancel, so only this request should remain under the tag.
            WorkManagerImpl.a(OfflineModuleInstallerKt.getApplicationContext()).a(periodicWorkRequest);
            // A cleanup runs once every time sync is called.
            obj = WorkManagerImpl.a(OfflineModuleInstallerKt.getApplicationContext()).a(new OneTimeWorkRequest.Builder(CleanWorker.class).a());
        } catch (Throwable th) {
            // Any failure is captured and logged below, never thrown to the caller.
            obj = b.a(th);
        }
        Throwable error = Result.b(obj);
        if (error != null) {
            LoggerKt.log(TAG, Intrinsics.a("enqueueSyncWork ", error));
        }
    }

    private final void initialize(Context context) throws PackageManager.NameNotFoundException {
        Context applicationContext = context.getApplicationContext();
        Intrinsics.b(applicationContext, "context.applicationContext");
        // This must come first. The version lookup, logging and UpgradeCheck all read this stored
        // context.
        OfflineModuleInstallerKt.setApplicationContext(applicationContext);
        String versionName = OfflineModuleInstallerKt.getApplicationContext().getPackageManager().getPackageInfo(OfflineModuleInstallerKt.getApplicationContext().getPackageName(), 0).versionName;
        Intrinsics.b(versionName, "applicationContext.packa…ckageName, 0).versionName");
        OfflineModuleInstallerKt.setAppVersion(versionName);
        String appVersion = OfflineModuleInstallerKt.getAppVersion();
        Context applicationContext2 = context.getApplicationContext();
        Intrinsics.b(applicationContext2, "context.applicationContext");
        LoggerKt.log(TAG, "===[Host:" + appVersion + ", OfflineModuleSDK:" + UtilKt.offlineLibraryVersion(applicationContext2) + "]===");
        OfflineModuleRepository.INSTANCE.initialize();
    }

    public final boolean isFirstInstallOrUpgrade() {
        return ((Boolean) isFirstInstallOrUpgrade$delegate.getValue()).booleanValue();
    }

    public final Object launch_IoAF18A(Context context) {
        Intrinsics.c(context, "context");
        Object obj = Unit.INSTANCE;
        try {
            if (!initialized) {
                INSTANCE.initialize(context);
                // Set only after initialize returns. A failed launch leaves this false, so the
                // next call tries again.
                initialized = true;
                LoggerKt.log(TAG, "launch success");
            }
        } catch (Throwable th) {
            // The error is returned inside the result instead of being thrown.
            obj = b.a(th);
        }
        return obj;
    }

    public final boolean isReady() {
        return initialized;
    }

    public final void sync() {
        // Does nothing before a successful launch, which also keeps the upgrade check from reading
        // an unset context.
        if (isReady()) {
            enqueueSyncWork();
        }
    }
}
