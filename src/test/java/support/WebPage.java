/*
 * Runs a mini program page under Robolectric and plays its JavaScript side. start() resets the
 * app's static web view pool and activity tracker and calls Host.start, and show() opens the page.
 * call() and callAsync() reach the `_dsbridge` interface on a separate thread, and answer(),
 * result() and messages() parse the scripts the Recorder shadow captured. Every read relies on
 * await() and idle() pumping the main looper, because replies may be posted there.
 */
package support;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.webkit.ValueCallback;
import android.webkit.WebResourceRequest;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ixmeto.library.activity.MiniProgramActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Supplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.common.ActivityLifecycleTracker;
import app.common.ActivityTracker;
import app.common.WebViewPool;
import app.connect.ConnectMode;
import app.webview.XsWebView;

/**
 * Drives a MiniProgramActivity page as its script would. Robolectric runs no JavaScript: the page's
 * side of DSBridge is played here. A call goes to the `_dsbridge` object the page sees, on a
 * thread of its own like WebView's JavaBridge thread, with the argument dsbridge.js builds
 * ({"data": args, "_dscbstub": "dscbN"}); native answers and native-to-JS messages are read from
 * the scripts the page was given (the test class needs @Config(shadows = WebPage.Recorder.class)).
 */
public final class WebPage {

    /**
     * Keeps every script and URL given to a system WebView (ShadowWebView keeps only the last).
     */
    @Implements(android.webkit.WebView.class)
    public static class Recorder extends ShadowWebView {
        /**
         * Copy-on-write lists because the bridge thread and the main thread can append while the
         * test thread iterates; readers see a snapshot and never a
         * ConcurrentModificationException.
         */
        public final List<String> scripts = new CopyOnWriteArrayList<>();
        public final List<String> loads = new CopyOnWriteArrayList<>();

        @Implementation
        @Override
        protected void evaluateJavascript(String script, ValueCallback<String> callback) {
            scripts.add(script);
            // Calling super keeps ShadowWebView's own record, such as the last evaluated script,
            // in step.
            super.evaluateJavascript(script, callback);
        }

        // ShadowWebView's loadUrl(url) comes here too.
        @Implementation
        @Override
        protected void loadUrl(String url, Map<String, String> headers) {
            loads.add(url);
            super.loadUrl(url, headers);
        }
    }

    public final ActivityController<MiniProgramActivity> controller;
    public final MiniProgramActivity activity;
    private int stubs;

    private WebPage(ActivityController<MiniProgramActivity> controller) {
        this.controller = controller;
        this.activity = controller.get();
        // Idling once here lets work posted during setup run before the test reads the page.
        idle();
    }

    /** Starts the host (start()) and opens url in a page (ONLINE mode). */
    public static WebPage online(String url) throws Exception {
        start();
        return show(url, ConnectMode.ONLINE);
    }

    /**
     * Starts the host as at process start (Host.start); settings can be stored after it and
     * before {@link #show}.
     */
    public static Application start() throws Exception {
        // Each test method gets a new Application while the app's statics live on: drop what the
        // previous method's process left (pooled views, lifecycle registration on the old app).
        WebViewPool.INSTANCE.getWebViewPool().clear();
        WebViewPool.INSTANCE.getPrePool().clear();
        ActivityTracker.instance.listeners.clear();
        ActivityTracker.instance.isRegistered = false;
        ((ActivityLifecycleTracker) ActivityTracker.instance.lifecycleCallbacks).startedCount = 0;
        return Host.start();
    }

    /** Opens moduleIdOrUrl in a page in the given mode, on a host already started. */
    public static WebPage show(String moduleIdOrUrl, ConnectMode mode) {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(app, MiniProgramActivity.class)
                .putExtra(MiniProgramActivity.KEY_MODULE_ID, moduleIdOrUrl)
                .putExtra(MiniProgramActivity.KEY_OFFLINE_MODE, mode);
        return new WebPage(Robolectric.buildActivity(MiniProgramActivity.class, intent).setup());
    }

    /** The page's X5 web view. */
    public XsWebView view() {
        return activity.webViewContainer.xsWebView;
    }

    /** The system WebView the X5 view runs on here. */
    public android.webkit.WebView system() {
        return (android.webkit.WebView) view().getView();
    }

    public Recorder recorder() {
        return Shadow.extract(system());
    }

    /**
     * _dsbridge.call(method, JSON.stringify({data: args})) with no callback, as the page's
     * dsBridge.call(method, args) makes it; returns what the bridge returns.
     */
    public String call(String method, String argsJson) throws Exception {
        // The args text is spliced in as is, so it must be JSON: call("A.b", "{\"x\":1}") sends
        // {"data":{"x":1}}.
        return bridge(method, "{\"data\":" + argsJson + "}");
    }

    /**
     * dsBridge.call(method, args, callback): registers a callback stub, makes the call and returns
     * the stub's name, for {@link #answer}.
     */
    public String callAsync(String method, String argsJson) throws Exception {
        // Counted per page, so a new WebPage starts again at dscb0.
        String stub = "dscb" + stubs++;
        bridge(method, "{\"data\":" + argsJson + ",\"_dscbstub\":\"" + stub + "\"}");
        return stub;
    }

    private String bridge(String method, String arg) throws Exception {
        Object bridge = recorder().getJavascriptInterface("_dsbridge");
        // Looked up by reflection, so any bridge class with call(String, String) works.
        Method call = bridge.getClass().getMethod("call", String.class, String.class);
        AtomicReference<Object> out = new AtomicReference<>();
        // Running off the test thread mirrors WebView's bridge thread; any Throwable, including
        // the InvocationTargetException wrapping what the method threw, is parked in out.
        Thread thread = new Thread(() -> {
            try {
                out.set(call.invoke(bridge, method, arg));
            } catch (Throwable e) {
                out.set(e);
            }
        }, "JavaBridge");
        thread.start();
        // If the thread is still running after 30 s, out is still null, and the call returns null
        // rather than failing.
        thread.join(30000);
        if (out.get() instanceof Throwable) {
            throw new AssertionError("bridge call threw", (Throwable) out.get());
        }
        // Idling after the join runs what the call posted to the main looper before the result is
        // returned.
        idle();
        return (String) out.get();
    }

    /**
     * Waits for the native answer to the callback stub and returns the value the page's callback
     * receives (the script is window[stub](answer.data)).
     */
    public JsonElement answer(String stub) throws Exception {
        // The stub goes into the regex unquoted; dscbN names hold no metacharacters. For dscb0 it
        // matches window["dscb0"]({...}.data); and group 1 is the object literal, greedy up to the
        // last .data);.
        Pattern call = Pattern.compile("^window\\[\"" + stub + "\"\\]\\((.*)\\.data\\);", Pattern.DOTALL);
        String script = await(() -> {
            for (String s : recorder().scripts) {
                if (call.matcher(s).find()) {
                    return s;
                }
            }
            return null;
        });
        Matcher m = call.matcher(script);
        // A fresh matcher needs find() again before group(1) is available; the script is known to
        // match.
        m.find();
        return JsonParser.parseString(m.group(1)).getAsJsonObject().get("data");
    }

    /** answer(stub), where the answer is a BaseResult in JSON text: the result object. */
    public JsonObject result(String stub) throws Exception {
        // The answer's data is a JSON string, so it is parsed a second time: "{\"code\":0}"
        // becomes the object {code:0}.
        return JsonParser.parseString(answer(stub).getAsString()).getAsJsonObject();
    }

    /** The native-to-JS messages (window._handleMessageFromNative(message)) given so far. */
    public List<JsonObject> messages() {
        List<JsonObject> out = new ArrayList<>();
        // Anchored at both ends with DOTALL, so the whole script must be one call and its argument
        // may span lines; results keep evaluation order.
        Pattern p = Pattern.compile("^window\\._handleMessageFromNative\\((.*)\\)$", Pattern.DOTALL);
        for (String s : recorder().scripts) {
            Matcher m = p.matcher(s);
            if (m.find()) {
                out.add(JsonParser.parseString(m.group(1)).getAsJsonObject());
            }
        }
        return out;
    }

    /** The methods of messages(), in order. */
    public List<String> messageMethods() {
        List<String> out = new ArrayList<>();
        for (JsonObject m : messages()) {
            // Every message is expected to carry a string method field.
            out.add(m.get("method").getAsString());
        }
        return out;
    }

    /** A GET request of url, as the WebView hands it to its clients. */
    public static WebResourceRequest request(String url, boolean mainFrame) {
        // Only GET with no headers, never a redirect or a gesture; clients reading these
        // properties get these fixed values.
        return new WebResourceRequest() {
            @Override
            public Uri getUrl() {
                return Uri.parse(url);
            }

            @Override
            public boolean isForMainFrame() {
                return mainFrame;
            }

            @Override
            public boolean isRedirect() {
                return false;
            }

            @Override
            public boolean hasGesture() {
                return false;
            }

            @Override
            public String getMethod() {
                return "GET";
            }

            @Override
            public Map<String, String> getRequestHeaders() {
                // A new mutable map each call, so a client that adds headers changes nothing kept
                // here.
                return new HashMap<>();
            }
        };
    }

    /** Runs the main looper until what gives a non-null value, for up to 20 s. */
    public static <T> T await(Supplier<T> what) throws InterruptedException {
        // 400 rounds of 50 ms give 20 s; unlike OfflineHost.waitFor this throws AssertionError
        // itself and returns the value found.
        for (int i = 0; i < 400; i++) {
            idle();
            T value = what.get();
            if (value != null) {
                return value;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("timed out waiting");
    }

    public static void idle() {
        ShadowLooper.idleMainLooper();
    }
}
