/*
 * Builds an OfflineModuleContext for a module and coroutine scope, but returns null until
 * OfflineModuleApp.launch has succeeded, so callers must handle a null result.
 */
package com.ixmeto.offlinemodule;

import app.offline.module.OfflineModuleContext;

import kotlin.jvm.internal.Intrinsics;

import kotlinx.coroutines.CoroutineScope;

public final class OfflineModuleContextKt {
    public static final ModuleContext of(OfflineModule offlineModule, CoroutineScope coroutineScope) {
        Intrinsics.checkNotNullParameter(offlineModule, "<this>");
        Intrinsics.checkNotNullParameter(coroutineScope, "coroutineScope");
        if (OfflineModuleApp.isReady()) {
            return new OfflineModuleContext(offlineModule, coroutineScope);
        }
        return null;
    }
}
