package com.ixmeto.library;

import android.app.Activity;

import app.common.ActivityLifecycleTracker;
import app.common.Logger2;

/**
 * The SDK's own activity listener, added by XSWebSDKInstaller: records page and app lifecycle
 * events in the log.
 */
public final class ActivityListener implements ActivityLifecycleTracker.Callback {

    @Override
    public void onPageDestroy(Activity activity) {
        Logger2.debug(Logger2.tag(this) + " onPageDestroy " + activity);
    }

    @Override
    public void onPagePause(Activity activity) {
        Logger2.debug(Logger2.tag(this) + " onPagePause " + activity);
    }

    @Override
    public void onPageResume(Activity activity) {
        Logger2.debug(Logger2.tag(this) + " onPageResume " + activity);
    }

    @Override
    public void onPageStart(Activity activity) {
        Logger2.debug(Logger2.tag(this) + " onPageStart " + activity);
    }

    @Override
    public void onAppForeground(Activity app) {
        Logger2.debug(Logger2.tag(this) + " onAppForeground " + app);
    }

    @Override
    public void onAppBackground(Activity app) {
        Logger2.debug(Logger2.tag(this) + " onAppBackground " + app);
    }
}
