package com.ixmeto.offlinemodule;

import base.common.offline.OfflineModuleContext;

import i.u.b.Intrinsics;

import j.a.CoroutineScope;

public final class OfflineModuleContextKt {
    public static final ModuleContext of(OfflineModule offlineModule, CoroutineScope coroutineScope) {
        Intrinsics.c(offlineModule, "<this>");
        Intrinsics.c(coroutineScope, "coroutineScope");
        // Returns null until OfflineModuleApp has launched successfully, so callers must handle
        // null.
        if (OfflineModuleApp.INSTANCE.isReady()) {
            return new OfflineModuleContext(offlineModule, coroutineScope);
        }
        return null;
    }
}
