/*
 * Exercises the mini program API as a page's script reaches it. setUp starts the host, runs a
 * module server, points the app at it and opens module main, waiting until its entry url has
 * loaded. Each test sends XSMiniProgramApi calls through the page's `_dsbridge` interface with
 * call() or callNoAnswer(), then checks the reply, the activities started, finishing and result
 * codes. call() reads the reply from the last script the WebView evaluated, so the answer must
 * arrive within one looper idle.
 */
package upgrade;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ixlelin.template.activity.MainActivity;
import com.ixmeto.library.activity.MiniProgramActivity;
import com.ixmeto.library.container.DSWebView;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import app.connect.ConnectMode;
import standin.ModuleServer;
import support.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job 13: XSMiniProgramApi, called from a page of module "main" (served by the module server
 * stand-in) through the page's _dsbridge.call(method, args) as its script does.
 */
@RunWith(RobolectricTestRunner.class)
public class MiniProgramApiTest {
    /**
     * The entry url of module main; open() and awaitUrl() compare the loaded url with it exactly.
     */
    private static final String MAIN_URL = "https://mpp.example/main/index.html";

    @Rule
    public final TemporaryFolder tmp = new TemporaryFolder();

    private ModuleServer modules;
    private MiniProgramActivity page;
    /**
     * JUnit makes a new instance for each test, so callback names restart at dscb1.
     */
    private int callbacks;

    @Before
    public void setUp() throws Exception {
        Application app = Host.start();
        modules = ModuleServer.start(0);
        app.getSharedPreferences("xs_shared_preference", Context.MODE_PRIVATE).edit()
                .putString("grape_setting.qt_module_url", modules.url()).commit();
        page = open(new Intent(app, MiniProgramActivity.class)
                .putExtra(MiniProgramActivity.KEY_MODULE_ID, "main"), MAIN_URL);
    }

    @After
    public void tearDown() {
        modules.stop();
    }

    @Test
    public void navigateToMiniProgramOpensModuleInNewPage() throws Exception {
        assertEquals(0, call("navigateToMiniProgram", "{\"moduleId\":\"two\"}").get("code").getAsInt());
        // getNextStartedActivity removes the intent it returns, so each started activity can be
        // read only once.
        Intent started = shadowOf(page).getNextStartedActivity();
        assertEquals(MiniProgramActivity.class.getName(), started.getComponent().getClassName());
        // The default is true here, so false shows the extra was written as false rather than left
        // missing.
        assertFalse(started.getBooleanExtra(MiniProgramActivity.KEY_SHOW_TOOL_BAR, true)); // not asked for
        assertFalse(page.isFinishing());
        // Opening the intent shows that it leads to module two's entry url.
        open(started, "https://mpp.example/two/index.html");
    }

    @Test
    public void redirectToMiniProgramReplacesThePage() throws Exception {
        call("redirectToMiniProgram", "{\"moduleId\":\"two\"}");
        assertTrue(page.isFinishing());
        assertEquals("two", shadowOf(page).getNextStartedActivity()
                .getStringExtra(MiniProgramActivity.KEY_MODULE_ID));
    }

    @Test
    public void switchMiniProgramEnvClosesWithResultAndReopens() throws Exception {
        call("switchMiniProgramEnv", "{\"moduleId\":\"main\",\"env\":\"test\"}");
        assertEquals(-999888, shadowOf(page).getResultCode());
        assertTrue(page.isFinishing());
        Intent started = shadowOf(page).getNextStartedActivity();
        assertEquals("test", started.getStringExtra(MiniProgramActivity.KEY_ENV));
        // arguments left at the starter's defaults: tool bar and loading shown
        assertTrue(started.getBooleanExtra(MiniProgramActivity.KEY_SHOW_TOOL_BAR, false));
        // A default of false here means true can only come from the extras the starter wrote.
        assertTrue(started.getBooleanExtra(MiniProgramActivity.KEY_SHOW_LOADING, false));
    }

    @Test
    public void getModuleInfoAnswersTheLoadedManifestOrFails() throws Exception {
        JsonObject info = call("getModuleInfo", "{}");
        assertEquals(0, info.get("code").getAsInt());
        assertEquals("1.0.0", info.getAsJsonObject("data").get("version").getAsString());
        assertEquals(MAIN_URL, info.getAsJsonObject("data").get("entryUrl").getAsString());

        // A plain web url in ONLINE mode carries no module manifest, so getModuleInfo is expected
        // to answer code -1.
        page = open(new Intent(page, MiniProgramActivity.class)
                .putExtra(MiniProgramActivity.KEY_MODULE_ID, "https://web.example/a.html")
                .putExtra(MiniProgramActivity.KEY_OFFLINE_MODE, ConnectMode.ONLINE), "https://web.example/a.html");
        assertEquals(-1, call("getModuleInfo", "{}").get("code").getAsInt());
    }

    @Test
    public void checkUpdateLoadsANewerPackageAndAnOlderVersionCanBeAskedFor() throws Exception {
        File newer = tmp.newFolder("main");
        // The entry page is copied from a path relative to the working directory, so the test must
        // run from the project folder.
        Files.copy(new File("stubs/modules/main/index.html").toPath(), new File(newer, "index.html").toPath());
        Files.write(new File(newer, "module.json").toPath(), "{\"version\":\"1.0.1\",\"entryUrl\":\"https://mpp.example/main/index.html\"}".getBytes());
        modules.addModule("main", newer);
        assertEquals(0, call("checkUpdate", "{}").get("code").getAsInt());
        // Polls up to 200 times at 50 ms, about 10 s, for the web view's module info to name
        // 1.0.1; String.valueOf keeps a null info from throwing.
        for (int i = 0; i < 200 && !String.valueOf(page.webViewContainer.xsWebView.getModuleInfo()).contains("1.0.1"); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        assertEquals("1.0.1", call("getModuleInfo", "{}").getAsJsonObject("data").get("version").getAsString());

        // The version asked for, still held by the platform, opens rather than the newest.
        call("switchMiniProgramEnv", "{\"moduleId\":\"main\",\"env\":\"prod\",\"version\":\"1.0.0\"}");
        // The started intent carries the version asked for; opening it waits until MAIN_URL loads
        // again.
        page = open(shadowOf(page).getNextStartedActivity(), MAIN_URL);
        assertEquals("1.0.0", call("getModuleInfo", "{}").getAsJsonObject("data").get("version").getAsString());
    }

    @Test
    public void enableDebugThenIsDebugAnswersTrue() throws Exception {
        call("enableDebug", "{\"enable\":true}");
        assertTrue(call("isDebug", "{}").getAsJsonObject("data").get("isDebug").getAsBoolean());
    }

    @Test
    public void navigateBackEnableFalseKeepsBackFromLeaving() throws Exception {
        call("navigateBackEnable", "{\"enable\":false}");
        page.onBackPressed();
        assertFalse(page.isFinishing());
        call("navigateBackEnable", "{}"); // enable defaults to true
        page.onBackPressed();
        assertTrue(page.isFinishing());
    }

    @Test
    public void rebootMiniProgramReloadsThePage() throws Exception {
        // Loading about:blank first makes MAIN_URL a new load, so awaitUrl can only pass once the
        // reboot loads it again.
        systemWebView(page).loadUrl("about:blank"); // marks the shown page as gone
        assertEquals(0, call("rebootMiniProgram", "{}").get("code").getAsInt());
        assertNull(page.webViewContainer.xsWebView.getParent()); // released at once, rebuilt later
        // Advances the paused main looper's clock by 300 ms so delayed rebuild work comes due.
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        awaitUrl(page, MAIN_URL);
    }

    @Test
    public void exitMiniProgramFinishesThePage() throws Exception {
        call("exitMiniProgram", "{}");
        assertTrue(page.isFinishing());
    }

    @Test
    public void rebootAppRelaunchesAndExitAppEnds() throws Exception {
        // The watch is installed for the whole JVM, hence the finally that removes it even when an
        // assertion fails.
        ExitWatch watch = new ExitWatch();
        System.setSecurityManager(watch);
        try {
            // No reply script is read; the exit counter is what shows System.exit was reached.
            callNoAnswer("rebootApp");
            assertEquals(MainActivity.class.getName(),
                    shadowOf(page.getApplication()).getNextStartedActivity().getComponent().getClassName());
            assertEquals(1, watch.exits);
            callNoAnswer("exitApp");
            assertEquals(2, watch.exits);
            assertTrue(page.isFinishing());
        } finally {
            System.setSecurityManager(null);
        }
    }

    /** Counts System.exit calls and stops each (the app exits through utilcode's AppUtils). */
    @SuppressWarnings("removal")
    private static final class ExitWatch extends SecurityManager {
        /**
         * Incremented on the test thread as well, since callNoAnswer invokes the bridge and idles
         * the looper there, so a plain int suffices.
         */
        int exits;

        @Override
        public void checkExit(int status) {
            exits++;
            throw new SecurityException("System.exit");
        }

        /**
         * Every permission is allowed so installing the watch does not break unrelated code in the
         * JVM.
         */
        @Override
        public void checkPermission(java.security.Permission perm) {
        }
    }

    /** Calls XSMiniProgramApi.method from the page without a callback. */
    private void callNoAnswer(String method) {
        // No callback stub is sent, so the native side has no name to answer to; one idle then
        // runs what the call posted.
        WebView web = systemWebView(page);
        ((DSWebView.InnerJavascriptInterface) shadowOf(web).getJavascriptInterface("_dsbridge"))
                .call("XSMiniProgramApi." + method, "{\"data\":{}}");
        ShadowLooper.idleMainLooper();
    }

    /** Starts a page and waits until its WebView has loaded url. */
    private static MiniProgramActivity open(Intent intent, String url) throws Exception {
        MiniProgramActivity activity = Robolectric.buildActivity(MiniProgramActivity.class, intent).setup().get();
        awaitUrl(activity, url);
        return activity;
    }

    private static void awaitUrl(MiniProgramActivity activity, String url) throws Exception {
        // Up to 200 rounds of 50 ms, ending early once getUrl equals url; the final assert checks
        // the last loaded url, so a timeout fails showing both urls.
        for (int i = 0; i < 200 && !url.equals(systemWebView(activity).getUrl()); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        assertEquals(url, shadowOf(systemWebView(activity)).getLastLoadedUrl());
    }

    private static WebView systemWebView(MiniProgramActivity activity) {
        // The system WebView sits somewhere under the container's web view; the depth-first search
        // returns the first WebView in child order, or null.
        return find(activity.webViewContainer.xsWebView);
    }

    private static WebView find(View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                WebView found = find(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Calls XSMiniProgramApi.method as the page's dsbridge script does, with a callback, and
     * returns the result the callback receives ({code, data, msg, result}).
     */
    private JsonObject call(String method, String args) {
        WebView web = systemWebView(page);
        DSWebView.InnerJavascriptInterface bridge =
                (DSWebView.InnerJavascriptInterface) shadowOf(web).getJavascriptInterface("_dsbridge");
        // Pre-increment, so the first stub of a test is dscb1.
        String stub = "dscb" + (++callbacks);
        bridge.call("XSMiniProgramApi." + method, "{\"data\":" + args + ",\"_dscbstub\":\"" + stub + "\"}");
        // Only one idle: the reply must be evaluated by then, as only the last evaluated script is
        // read and any later script would hide it.
        ShadowLooper.idleMainLooper();
        String script = shadowOf(web).getLastEvaluatedJavascript();
        String head = "window[\"" + stub + "\"](";
        assertNotNull(script);
        assertTrue(script, script.startsWith(head));
        // For window["dscb1"]({...}.data); the braces between are cut out; their data field is
        // JSON text, parsed again into {code, data, msg, result}.
        String wrapped = script.substring(head.length(), script.indexOf(".data);"));
        return JsonParser.parseString(JsonParser.parseString(wrapped).getAsJsonObject().get("data").getAsString())
                .getAsJsonObject();
    }
}
