/*
 * Static holders that stay null until start-up assigns them, so reads made before then see null.
 */
package app.common;

import android.content.SharedPreferences;

/**
 * The app's one SharedPreferences file ("xs_shared_preference") and its shared editor, set at
 * start by XsApp and XSWebSDKInstaller.
 */
public final class PrefsHolder {
    public static SharedPreferences sharedPreferences;
    public static SharedPreferences.Editor editor;

    private PrefsHolder() {
    }
}
