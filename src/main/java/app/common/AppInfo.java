/*
 * Reads this app's own package info and gives its version code and name, with fixed fallbacks when
 * the lookup fails.
 */
package app.common;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import androidx.core.content.pm.PackageInfoCompat;

/**
 * The installed app's version, read from the package manager.
 */
public final class AppInfo {

    private AppInfo() {
    }

    /**
     * The version code, or -1 when the package cannot be read.
     */
    public static long getVersionCode(Context context) {
        PackageInfo info = packageInfo(context);
        // getLongVersionCode folds in the major version code where the platform has one, so the
        // value can exceed the int range.
        return info == null ? -1 : PackageInfoCompat.getLongVersionCode(info);
    }

    /**
     * The version name, or "" when the package cannot be read or has none.
     */
    public static String getVersionName(Context context) {
        PackageInfo info = packageInfo(context);
        return info == null || info.versionName == null ? "" : info.versionName;
    }

    private static PackageInfo packageInfo(Context context) {
        try {
            // Flags 0 asks for the basic package info only. A NameNotFoundException becomes null,
            // which both getters turn into their fallback.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
