/*
 * Logs each page and app lifecycle event the tracker reports, at debug level through AppLogger, as
 * the listener's tag, the event name and the activity's string form. It keeps no state and changes
 * nothing, so its calls may come in any order and any number of times.
 */
package com.ixmeto.library;

import android.app.Activity;

import app.common.ActivityLifecycleTracker;
import app.common.AppLogger;

/**
 * The SDK's own activity listener, added by XSWebSDKInstaller: records page and app lifecycle
 * events in the log.
 */
public final class ActivityListener implements ActivityLifecycleTracker.Callback {

    @Override
    public void onPageDestroy(Activity activity) {
        AppLogger.debug(AppLogger.tag(this) + " onPageDestroy " + activity);
    }

    @Override
    public void onPagePause(Activity activity) {
        AppLogger.debug(AppLogger.tag(this) + " onPagePause " + activity);
    }

    @Override
    public void onPageResume(Activity activity) {
        AppLogger.debug(AppLogger.tag(this) + " onPageResume " + activity);
    }

    @Override
    public void onPageStart(Activity activity) {
        AppLogger.debug(AppLogger.tag(this) + " onPageStart " + activity);
    }

    /**
     * The foreground and background events also carry an Activity, which is logged the same way as
     * in the page events.
     */
    @Override
    public void onAppForeground(Activity app) {
        AppLogger.debug(AppLogger.tag(this) + " onAppForeground " + app);
    }

    @Override
    public void onAppBackground(Activity app) {
        AppLogger.debug(AppLogger.tag(this) + " onAppBackground " + app);
    }
}
