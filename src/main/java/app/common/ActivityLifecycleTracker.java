/*
 * Turns activity lifecycle calls into page events, and into app foreground and background events,
 * by counting started activities in startedCount. Each event goes to every listener in the list
 * handed in, which ActivityTracker shares.
 */
package app.common;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/**
 * Application lifecycle callbacks that pass each activity's start, resume, pause and destroy on to
 * the listeners, and the app's move to foreground (first started activity) and background (last
 * stopped activity).
 */
public final class ActivityLifecycleTracker implements Application.ActivityLifecycleCallbacks {

    /**
     * Page and app events as the listeners receive them.
     */
    public interface Callback {
        void onPageDestroy(Activity activity);

        void onPagePause(Activity activity);

        void onPageResume(Activity activity);

        void onPageStart(Activity activity);

        void onAppForeground(Activity app);

        void onAppBackground(Activity app);
    }

    public final List<Callback> listeners;

    /**
     * Activities started and not yet stopped.
     */
    public int startedCount;

    public ActivityLifecycleTracker(List<Callback> listeners) {
        this.listeners = listeners;
    }

    // A copy is walked, so a listener may remove itself (a destroyed XsWebView) during dispatch.
    private List<Callback> snapshot() {
        return new ArrayList<>(listeners);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
        // Worked count: A starts (1, foreground sent), B starts (2, no foreground), A stops (1), B
        // stops (0, background sent).
        startedCount++;
        for (Callback callback : snapshot()) {
            // Each listener gets the foreground event just before its page start for the same
            // activity, so it sees them in that order.
            if (startedCount == 1) {
                callback.onAppForeground(activity);
            }
            callback.onPageStart(activity);
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
        for (Callback callback : snapshot()) {
            callback.onPageResume(activity);
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        for (Callback callback : snapshot()) {
            callback.onPagePause(activity);
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        // The count is kept from going below zero when a stop arrives without a counted start.
        if (startedCount > 0) {
            startedCount--;
        }
        // Background fires once the last started activity stops, with that activity as the
        // argument.
        if (startedCount == 0) {
            for (Callback callback : snapshot()) {
                callback.onAppBackground(activity);
            }
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        for (Callback callback : snapshot()) {
            callback.onPageDestroy(activity);
        }
    }
}
