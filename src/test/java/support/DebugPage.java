/*
 * Helpers for the debug tests. open() starts the host and a ModuleServer, points the module URL
 * setting at it, turns debug on and builds MiniProgramActivity for module "main", waiting until
 * the underlying system WebView has loaded a URL. The server is kept in a static field so that
 * stop() can shut it down after the test. The rest reads state: the system WebView and its URL,
 * the visible texts, a TextView by exact text, and the clipboard's text. waitFor and idle drive
 * the main looper, running due tasks and a short stretch of time.
 */
package support;

import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.ixmeto.library.activity.MiniProgramActivity;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import app.res.AppEnvDefaults;
import standin.ModuleServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * For the debug tests: opens MiniProgramActivity on module "main" of a ModuleServer with debug on,
 * waits for the page, and reads what views and the clipboard show.
 */
public final class DebugPage {
    private DebugPage() {
    }

    /**
     * Set by open() and cleared by stop(); a second open() replaces it without stopping the
     * earlier server.
     */
    public static ModuleServer server;

    /** Starts the app and the module server, turns debug on and opens module "main". */
    public static MiniProgramActivity open() throws Exception {
        Application app = Host.start();
        server = ModuleServer.start(0);
        // The module URL setting is committed before the activity is built.
        app.getSharedPreferences("xs_shared_preference", Context.MODE_PRIVATE).edit()
                .putString("grape_setting.qt_module_url", server.url()).commit();
        AppEnvDefaults.setDebugEnabled(true, false);
        Intent intent = new Intent(app, MiniProgramActivity.class)
                .putExtra(MiniProgramActivity.KEY_MODULE_ID, "main");
        MiniProgramActivity activity =
                Robolectric.buildActivity(MiniProgramActivity.class, intent).setup().get();
        // Returns once the page has loaded or waitFor's limit has passed; a caller that needs the
        // page must check loadedUrl itself.
        waitFor(() -> loadedUrl(activity) != null);
        return activity;
    }

    public static void stop() {
        if (server != null) {
            server.stop();
            server = null;
        }
    }

    /** The system WebView that the page's X5 WebView falls back to. */
    public static WebView systemWebView(MiniProgramActivity activity) {
        // Casts whatever view the X5 WebView wraps to the system WebView.
        return (WebView) activity.webViewContainer.xsWebView.getView();
    }

    public static String loadedUrl(MiniProgramActivity activity) {
        return shadowOf(systemWebView(activity)).getLastLoadedUrl();
    }

    public static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Polls at most 200 times with 50 ms sleeps, about ten seconds, idling the looper before
        // each check; it returns after a timeout without failing, and always idles once more at
        // the end.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            idle();
            Thread.sleep(50);
        }
        idle();
    }

    /** Runs the main looper's tasks and the frames (layout) due in the next few milliseconds. */
    public static void idle() {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        // idle() runs the tasks due now and idleFor then advances the looper clock by 20 ms,
        // running what falls due in that time, such as the next layout frame.
        looper.idle();
        looper.idleFor(Duration.ofMillis(20));
    }

    /** The texts of the visible TextViews under [view], in layout order. */
    public static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        collect(view, out);
        return out;
    }

    /**
     * Depth-first; a view that isn't VISIBLE stops the walk of its subtree and empty texts are
     * skipped.
     */
    private static void collect(View view, List<String> out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    /** The visible TextView under [view] whose text is [text], or null. */
    public static TextView findText(View view, String text) {
        // Matches the whole text exactly and returns the first match found depth-first, never
        // looking inside views that aren't VISIBLE.
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    public static String clipboard(Context context) {
        ClipboardManager clipboard =
                (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // Returns the text of the primary clip's first item, or null when no primary clip is set.
        return clipboard.hasPrimaryClip()
                ? clipboard.getPrimaryClip().getItemAt(0).getText().toString() : null;
    }
}
