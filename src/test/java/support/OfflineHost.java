/*
 * Helpers for offline module tests, all driven from the test thread. start() brings the host up,
 * points the app at a module server and waits for the start-up clean-up to finish. moduleDir()
 * builds a throwaway module folder, and open() launches a page with connect and load modes.
 * waitFor() is the polling loop used here and by Host, while loadedUrl(), texts() and shows() walk
 * the view tree to read what a page displays.
 */
package support;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import com.ixmeto.library.activity.MiniProgramActivity;
import com.ixmeto.offlinemodule.LoadMode;
import com.ixmeto.offlinemodule.internal.workers.CleanWorker;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.Callable;

import app.connect.ConnectMode;
import kotlin.io.FilesKt;
import standin.ModuleServer;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Offline module tests: app start against a module server, the mini program page, waiting. */
public final class OfflineHost {
    private OfflineHost() {
    }

    /**
     * Host.start() with the module server's url in the settings (none when server is null).
     * Returns once the
     * CleanWorker that start-up enqueues has run, so that it cannot clean up in the middle of a test.
     */
    public static Application start(ModuleServer server) throws Exception {
        Application app = Host.start();
        // The url is written after Host.start returns, so the start-up sync has already run
        // without it.
        if (server != null) {
            app.getSharedPreferences("xs_shared_preference", Context.MODE_PRIVATE).edit()
                    .putString("grape_setting.qt_module_url", server.url()).commit();
        }
        WorkManager workManager = WorkManager.getInstance(app);
        // Every work item tagged CleanWorker must be finished, whether succeeded, failed or
        // cancelled; with no such work at all the condition holds at once.
        waitFor("the start-up CleanWorker", () -> {
            for (WorkInfo info : workManager.getWorkInfosByTag(CleanWorker.class.getName()).get()) {
                if (!info.getState().isFinished()) {
                    return false;
                }
            }
            return true;
        });
        return app;
    }

    /**
     * A module source folder for ModuleServer.addModule: an index.html naming version, and a
     * module.json with version and upgradeStrategy (1 = silent upgrade). Deleted when the JVM ends.
     */
    public static File moduleDir(String version, int upgradeStrategy) throws IOException {
        File dir = Files.createTempDirectory("module").toFile();
        // The hook removes the folder and its contents when the JVM exits, not when the test ends,
        // so folders from all tests in a run remain until then.
        Runtime.getRuntime().addShutdownHook(new Thread(() -> FilesKt.deleteRecursively(dir)));
        Files.write(new File(dir, "index.html").toPath(),
                ("<html><body>version " + version + "</body></html>").getBytes(StandardCharsets.UTF_8));
        // The version is pasted in unescaped, so it must not contain a quote; ("1.0.1", 1) writes
        // {"version":"1.0.1","upgradeStrategy":1}.
        Files.write(new File(dir, "module.json").toPath(), ("{\"version\":\"" + version
                + "\",\"upgradeStrategy\":" + upgradeStrategy + "}").getBytes(StandardCharsets.UTF_8));
        return dir;
    }

    /** Opens a mini program page with the extras its starter sets. */
    public static Activity open(String moduleIdOrUrl, ConnectMode mode, LoadMode loadMode) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MiniProgramActivity.class)
                .putExtra(MiniProgramActivity.KEY_MODULE_ID, moduleIdOrUrl)
                .putExtra(MiniProgramActivity.KEY_OFFLINE_MODE, mode)
                .putExtra(MiniProgramActivity.KEY_OFFLINE_LOAD_TYPE, loadMode);
        // setup() runs create, start, resume and visible before the activity is returned.
        return Robolectric.buildActivity(MiniProgramActivity.class, intent).setup().get();
    }

    /** Runs the main looper until condition holds; fails after 30 s. */
    public static void waitFor(String what, Callable<Boolean> condition) throws Exception {
        // 300 rounds with a 100 ms sleep give the 30 s limit; the looper is idled before each
        // check so posted work is seen, and a null result counts as false.
        for (int i = 0; i < 300; i++) {
            ShadowLooper.idleMainLooper();
            if (Boolean.TRUE.equals(condition.call())) {
                return;
            }
            Thread.sleep(100);
        }
        // JUnit's fail throws AssertionError, so a timeout ends the test.
        fail("timed out waiting for " + what);
    }

    /** The URL the page's WebView loaded last, null before any. */
    public static String loadedUrl(View view) {
        // Depth-first in child order; a WebView that has loaded nothing gives null and the search
        // goes on to later children, so the first WebView with a load wins.
        if (view instanceof WebView) {
            return shadowOf((WebView) view).getLastLoadedUrl();
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                String url = loadedUrl(((ViewGroup) view).getChildAt(i));
                if (url != null) {
                    return url;
                }
            }
        }
        return null;
    }

    public static String loadedUrl(Activity activity) {
        return loadedUrl(activity.getWindow().getDecorView());
    }

    /** The texts of the visible TextViews. */
    public static void texts(View view, List<String> out) {
        // An INVISIBLE or GONE view drops its whole subtree; only each view's own flag is checked.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            // Buttons and other TextView subclasses are collected too.
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    /** Whether a visible text of the activity's screen contains part. */
    public static boolean shows(Activity activity, String part) {
        List<String> texts = new java.util.ArrayList<>();
        texts(activity.getWindow().getDecorView(), texts);
        for (String text : texts) {
            // Case-sensitive substring match: shows(a, "ver") is true for a text "version 1.0.1".
            if (text.contains(part)) {
                return true;
            }
        }
        return false;
    }
}
