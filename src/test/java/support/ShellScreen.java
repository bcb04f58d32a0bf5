/*
 * Probes for shell tests plus one setup step. useStandIns() writes both server urls into the app's
 * shared preferences, while pageUrl() and shows() walk a view tree. dialogShowing() scans
 * Robolectric's record of shown dialogs, and the await variants repeat a probe while idling the
 * main looper. The await methods return null on timeout rather than failing, so callers must
 * assert on the result.
 */
package support;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import standin.ModuleServer;
import standin.UpgradeServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Shell tests: the app's settings pointed at the stand-ins, what a screen shows (page URL, texts,
 * the dialog on top) and waiting while the app works on other threads.
 */
public final class ShellScreen {
    private ShellScreen() {
    }

    public static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("xs_shared_preference", Context.MODE_PRIVATE);
    }

    public static void useStandIns(Application app, ModuleServer modules, UpgradeServer upgrades) {
        // commit() writes synchronously, so both values are stored before this method returns.
        prefs(app).edit().putString("grape_setting.qt_module_url", modules.url())
                .putString("grape_setting.qt_server_url", upgrades.url()).commit();
    }

    /** The URL last loaded by a WebView under view, or null. */
    public static String pageUrl(View view) {
        // A WebView that has loaded nothing falls through to the ViewGroup branch, since WebView
        // is a ViewGroup, and its children are searched.
        if (view instanceof WebView && shadowOf((WebView) view).getLastLoadedUrl() != null) {
            return shadowOf((WebView) view).getLastLoadedUrl();
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                String url = pageUrl(((ViewGroup) view).getChildAt(i));
                if (url != null) {
                    return url;
                }
            }
        }
        return null;
    }

    public static String awaitPageUrl(Activity activity) throws InterruptedException {
        // 200 rounds of 100 ms, about 20 s, then null.
        for (int i = 0; i < 200; i++) {
            ShadowLooper.idleMainLooper();
            String url = pageUrl(activity.getWindow().getDecorView());
            if (url != null) {
                return url;
            }
            Thread.sleep(100);
        }
        return null;
    }

    /** Whether a visible TextView under view shows text containing part. */
    public static boolean shows(View view, String part) {
        // An invisible or gone view hides its whole subtree from the search.
        if (view.getVisibility() != View.VISIBLE) {
            return false;
        }
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(part)) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), part)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** The showing dialog whose window shows part, or null. */
    public static Dialog dialogShowing(String part) {
        // The list can hold dialogs dismissed since they were shown, hence the isShowing check;
        // the earliest shown match is returned.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && shows(dialog.getWindow().getDecorView(), part)) {
                return dialog;
            }
        }
        return null;
    }

    public static Dialog awaitDialogShowing(String part) throws InterruptedException {
        // Same 20 s budget as awaitPageUrl, idling before each look so a dialog posted to the main
        // looper can appear.
        for (int i = 0; i < 200; i++) {
            ShadowLooper.idleMainLooper();
            Dialog dialog = dialogShowing(part);
            if (dialog != null) {
                return dialog;
            }
            Thread.sleep(100);
        }
        return null;
    }
}
