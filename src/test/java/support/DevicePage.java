package support;

import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import com.ixmeto.library.activity.MiniProgramActivity;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import app.connect.ConnectMode;
import app.webview.XsWebView;

import static org.robolectric.Shadows.shadowOf;

/**
 * An ONLINE page in MiniProgramActivity whose bridge is driven the way the page's dsbridge script
 * does it: _dsbridge.call("Plugin.method", JSON.stringify({data: args, _dscbstub: cb})), the answer
 * arriving as the evaluated script window[cb]({code:0, data:"<BaseResult json>"}.data). Needs
 * DeviceWebShadow among the test's shadows.
 */
public final class DevicePage {
    public final MiniProgramActivity activity;
    public final XsWebView webView;
    private static int nextCallback;

    private DevicePage(MiniProgramActivity activity) {
        this.activity = activity;
        this.webView = activity.webViewContainer.xsWebView;
    }

    public static DevicePage open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MiniProgramActivity.class)
                .putExtra(MiniProgramActivity.KEY_MODULE_ID, "https://mpp.example/device/index.html")
                .putExtra(MiniProgramActivity.KEY_OFFLINE_MODE, ConnectMode.ONLINE);
        DeviceWebShadow.SCRIPTS.clear();
        MiniProgramActivity activity = Robolectric.buildActivity(MiniProgramActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        return new DevicePage(activity);
    }

    /** Calls method with args (a JSON object text) and returns the callback name the answer goes to. */
    public String call(String method, String args) throws Exception {
        String callback = "dscb" + nextCallback++;
        Object bridge = shadowOf((WebView) webView.getView()).getJavascriptInterface("_dsbridge");
        JSONObject arg = new JSONObject().put("data", new JSONObject(args)).put("_dscbstub", callback);
        bridge.getClass().getMethod("call", String.class, String.class).invoke(bridge, method, arg.toString());
        return callback;
    }

    /** The answer (BaseResult: data, result, code, msg) given to callback, or null if none came yet. */
    public JSONObject answerNow(String callback) throws Exception {
        String head = "window[" + JSONObject.quote(callback) + "](";
        for (String script : DeviceWebShadow.SCRIPTS) {
            if (script.startsWith(head)) {
                String wrapped = script.substring(head.length(), script.indexOf(".data);"));
                return new JSONObject(new JSONObject(wrapped).getString("data"));
            }
        }
        return null;
    }

    /** Runs the main looper until callback is answered, failing after timeoutMs. */
    public JSONObject answer(String callback, long timeoutMs) throws Exception {
        long end = System.currentTimeMillis() + timeoutMs;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            JSONObject answer = answerNow(callback);
            if (answer != null) {
                return answer;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("no answer to " + callback);
            }
            Thread.sleep(20);
        }
    }

    public JSONObject answer(String callback) throws Exception {
        return answer(callback, 10000);
    }

    /** Runs the main looper (and lets other threads work) for about ms. */
    public static void settle(long ms) throws InterruptedException {
        long end = System.currentTimeMillis() + ms;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        } while (System.currentTimeMillis() < end);
    }
}
