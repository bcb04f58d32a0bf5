/*
 * Opens an ONLINE mini program page and plays the page's side of its JavaScript bridge. call()
 * invokes the `_dsbridge` interface by reflection under a fresh callback name. answer() polls the
 * scripts recorded for the page's WebView for the one addressed to that name, running the main
 * looper in between, and ask() chains the two.
 */
package support;

import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import com.ixmeto.library.activity.MiniProgramActivity;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;

import app.connect.ConnectMode;

import static org.robolectric.Shadows.shadowOf;

/**
 * An ONLINE page in MiniProgramActivity whose bridge is called as the page's dsbridge script does:
 * _dsbridge.call("Plugin.method", JSON.stringify({data: args, _dscbstub: cb})); the answer is the
 * evaluated script window[cb]({code:0, data:"<BaseResult json>"}.data). Needs WebPage.Recorder as a shadow.
 */
public final class DevicePage {
    /**
     * Static, so callback names (dscb0, dscb1, ...) never repeat across pages opened in one JVM.
     */
    private static int next;
    public final MiniProgramActivity activity;

    private DevicePage(MiniProgramActivity activity) {
        this.activity = activity;
    }

    public static DevicePage open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MiniProgramActivity.class)
                .putExtra(MiniProgramActivity.KEY_MODULE_ID, "https://mpp.example/device/index.html")
                .putExtra(MiniProgramActivity.KEY_OFFLINE_MODE, ConnectMode.ONLINE);
        return new DevicePage(Robolectric.buildActivity(MiniProgramActivity.class, intent).setup().get());
    }

    /** Calls method with args (lenient JSON object text); returns the callback name. */
    public String call(String method, String args) throws Exception {
        String callback = "dscb" + next++;
        WebView view = (WebView) activity.webViewContainer.xsWebView.getView();
        Object bridge = shadowOf(view).getJavascriptInterface("_dsbridge");
        JSONObject arg = new JSONObject().put("data", new JSONObject(args)).put("_dscbstub", callback);
        bridge.getClass().getMethod("call", String.class, String.class).invoke(bridge, method, arg.toString());
        return callback;
    }

    /** The answer (BaseResult: data, result, code, msg) to callback, waited for up to 10 s. */
    public JSONObject answer(String callback) throws Exception {
        // For dscb3 the prefix is window["dscb3"]( because JSONObject.quote adds the double
        // quotes.
        String head = "window[" + JSONObject.quote(callback) + "](";
        // 500 rounds of about 20 ms give the 10 s limit; the whole list is rescanned each round,
        // so an answer recorded before the wait began is still found.
        for (int i = 0; i < 500; i++) {
            settle(20);
            for (String script : recorder().scripts) {
                if (script.startsWith(head)) {
                    // The text between the prefix and .data); is an object whose data field is
                    // itself JSON text, hence the second parse that yields the BaseResult.
                    String wrapped = script.substring(head.length(), script.indexOf(".data);"));
                    return new JSONObject(new JSONObject(wrapped).getString("data"));
                }
            }
        }
        throw new AssertionError("no answer to " + callback);
    }

    public JSONObject ask(String method, String args) throws Exception {
        return answer(call(method, args));
    }

    private WebPage.Recorder recorder() {
        return Shadow.extract(activity.webViewContainer.xsWebView.getView());
    }

    /** The next activity the page started, or null. */
    public Intent started() {
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Runs the main looper, letting other threads work, for about ms. */
    public static void settle(long ms) throws InterruptedException {
        // The 10 ms sleeps let background threads post work that the next idle runs; with ms 20
        // the looper is idled two or three times.
        for (long end = System.currentTimeMillis() + ms; System.currentTimeMillis() <= end; Thread.sleep(10)) {
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
