package app.webview;

import android.app.Activity;

import app.common.ActivityLifecycleTracker;

/**
 * Forwards page and app lifecycle events to JS as XSLifeApi calls, with default arguments via mask
 * 2. onPageStart sends nothing.
 */
public final class LifecycleForwarder implements ActivityLifecycleTracker.Callback {

    public final XsWebView owner;

    public LifecycleForwarder(XsWebView owner) {
        this.owner = owner;
    }

    @Override
    public void onPageDestroy(Activity activity) {
        XsWebView.callLifecycle$default(owner, "XSLifeApi.onPageDestroy", null, 2, null);
    }

    @Override
    public void onPagePause(Activity activity) {
        XsWebView.callLifecycle$default(owner, "XSLifeApi.onPagePause", null, 2, null);
    }

    @Override
    public void onPageResume(Activity activity) {
        XsWebView.callLifecycle$default(owner, "XSLifeApi.onPageResume", null, 2, null);
    }

    @Override
    public void onPageStart(Activity activity) {
    }

    @Override
    public void onAppForeground(Activity app) {
        XsWebView.callLifecycle$default(owner, "XSLifeApi.onAppForeground", null, 2, null);
    }

    @Override
    public void onAppBackground(Activity app) {
        XsWebView.callLifecycle$default(owner, "XSLifeApi.onAppBackground", null, 2, null);
    }
}
