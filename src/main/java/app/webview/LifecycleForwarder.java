/*
 * Tracker callback bound to one XsWebView; every activity argument is ignored.
 */
package app.webview;

import android.app.Activity;

import app.common.ActivityLifecycleTracker;

/**
 * Forwards page and app lifecycle events to JS as XSLifeApi calls, with callH5's default argument.
 * onPageStart sends nothing.
 */
public final class LifecycleForwarder implements ActivityLifecycleTracker.Callback {

    public final XsWebView owner;

    public LifecycleForwarder(XsWebView owner) {
        this.owner = owner;
    }

    @Override
    public void onPageDestroy(Activity activity) {
        // Each event name is a plain string and must match the XSLifeApi function name on the JS
        // side exactly.
        owner.callH5("XSLifeApi.onPageDestroy");
    }

    @Override
    public void onPagePause(Activity activity) {
        owner.callH5("XSLifeApi.onPagePause");
    }

    @Override
    public void onPageResume(Activity activity) {
        owner.callH5("XSLifeApi.onPageResume");
    }

    @Override
    public void onPageStart(Activity activity) {
    }

    @Override
    public void onAppForeground(Activity activity) {
        owner.callH5("XSLifeApi.onAppForeground");
    }

    @Override
    public void onAppBackground(Activity activity) {
        owner.callH5("XSLifeApi.onAppBackground");
    }
}
