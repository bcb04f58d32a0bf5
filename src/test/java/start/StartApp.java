package start;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

import standin.LogUploadServer;
import support.Host;
import standin.ModuleServer;
import standin.UpgradeServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The README's start: starts the stand-in servers on loopback, points the app's settings at them,
 * launches the activity of the manifest's MAIN intent under Robolectric and prints what the screen
 * shows; then confirms the agreement as a user would and prints the screen again.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        Application app = Host.start();
        ModuleServer modules = ModuleServer.start(0);
        UpgradeServer upgrades = UpgradeServer.start(0);
        LogUploadServer logs = LogUploadServer.start(0);
        SharedPreferences prefs = app.getSharedPreferences("xs_shared_preference", Context.MODE_PRIVATE);
        prefs.edit().putString("grape_setting.qt_module_url", modules.url())
                .putString("grape_setting.qt_server_url", upgrades.url())
                .putString("grape_setting.log_server_url", logs.url()).commit();
        System.out.println("stand-ins: modules " + modules.url() + ", upgrades " + upgrades.url()
                + ", logs " + logs.url());

        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(app.getPackageName());
        // Asks the package manager for the launcher activity declared in the manifest and uses the
        // first match; get(0) throws if none is declared.
        ResolveInfo info = app.getPackageManager().queryIntentActivities(main, 0).get(0);
        Class<? extends Activity> launcher =
                Class.forName(info.activityInfo.name).asSubclass(Activity.class);
        // Sets the resolved component on the intent, so the activity receives the same explicit
        // intent a launcher would send.
        main.setClassName(app, info.activityInfo.name);
        Activity activity = Robolectric.buildActivity(launcher, main).setup().get();
        ShadowLooper.idleMainLooper();
        print("after launch", activity);

        // Every dialog shown so far is checked, and only those still showing that hold the
        // agreement confirm button are tapped.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            View confirm = dialog.findViewById(
                    com.ixlelin.stockManager.android.R.id.dialog_agreement_confirm);
            if (confirm != null && dialog.isShowing()) {
                System.out.println("-- tapping the agreement's confirm button");
                confirm.performClick();
            }
        }
        // Polls at most 100 times with 100 ms sleeps, about ten seconds, stopping early once any
        // WebView under the decor view has a loaded URL; a timeout is not treated as an error.
        for (int i = 0; i < 100 && loadedUrls(activity.getWindow().getDecorView()).isEmpty(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(100);
        }
        // A last idle so tasks posted after the page load are run before printing.
        ShadowLooper.idleMainLooper();
        print("after the agreement", activity);
        logs.stop();
        upgrades.stop();
        modules.stop();
    }

    /**
     * Prints the visible texts of the activity in depth-first order, then, under a "[dialog]"
     * marker, those of each dialog still showing, then every loaded page URL.
     */
    private static void print(String when, Activity activity) {
        System.out.println("== screen " + when + ": " + activity.getClass().getName());
        List<String> texts = new ArrayList<>();
        collectTexts(activity.getWindow().getDecorView(), texts);
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && dialog.getWindow() != null) {
                texts.add("[dialog]");
                collectTexts(dialog.getWindow().getDecorView(), texts);
            }
        }
        for (String text : texts) {
            System.out.println("  " + text);
        }
        for (String url : loadedUrls(activity.getWindow().getDecorView())) {
            System.out.println("  page URL: " + url);
        }
    }

    /**
     * A view that isn't VISIBLE hides its whole subtree, so the walk stops there; empty texts are
     * left out.
     */
    private static void collectTexts(View view, List<String> out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectTexts(group.getChildAt(i), out);
            }
        }
    }

    /**
     * Collects the last loaded URL of every WebView under view, depth-first, skipping WebViews
     * that have loaded nothing.
     */
    private static List<String> loadedUrls(View view) {
        List<String> urls = new ArrayList<>();
        if (view instanceof WebView && shadowOf((WebView) view).getLastLoadedUrl() != null) {
            urls.add(shadowOf((WebView) view).getLastLoadedUrl());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                urls.addAll(loadedUrls(group.getChildAt(i)));
            }
        }
        return urls;
    }
}
