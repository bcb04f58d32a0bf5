package support;

import android.webkit.ValueCallback;
import android.webkit.WebView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * ShadowWebView that keeps every script the app evaluates (the stock shadow keeps only the last),
 * so a bridge answer is not lost behind a later script. Use with @Config(shadows = ...).
 */
@Implements(WebView.class)
public class DeviceWebShadow extends ShadowWebView {
    public static final List<String> SCRIPTS = new CopyOnWriteArrayList<>();

    @Implementation
    @Override
    protected void evaluateJavascript(String script, ValueCallback<String> callback) {
        SCRIPTS.add(script);
        super.evaluateJavascript(script, callback);
    }
}
