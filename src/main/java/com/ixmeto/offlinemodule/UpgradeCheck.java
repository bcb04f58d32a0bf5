/*
 * Supplies OfflineModuleApp's cached install-or-upgrade flag by calling UtilKt.upgraded with the
 * stored application context, so it must run only after launch has stored that context.
 */
package com.ixmeto.offlinemodule;

import com.ixmeto.offlinemodule.internal.OfflineModuleInstallerKt;
import com.ixmeto.offlinemodule.internal.utilities.UtilKt;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class UpgradeCheck extends Lambda<Boolean> implements Function0<Boolean> {
    public static final UpgradeCheck INSTANCE = new UpgradeCheck();

    public UpgradeCheck() {
        super(0);
    }

    @Override
    public Boolean invoke() {
        return Boolean.valueOf(UtilKt.upgraded(OfflineModuleInstallerKt.getApplicationContext()));
    }
}
