/*
 * Holds one app-wide listener list and the lifecycle callbacks that read it. Registering
 * lifecycleCallbacks with the Application and setting isRegistered happen outside this class.
 */
package app.common;

import android.app.Application;

import java.util.ArrayList;
import java.util.List;

/**
 * The one activity monitor of the app (also reached as com.ixmeto.library.common.ActivityMonitor):
 * the listeners that hear about activity and app lifecycle events, and the callbacks that are
 * registered with the Application once (isRegistered).
 */
public final class ActivityTracker {

    public static final ActivityTracker instance = new ActivityTracker();

    public final List<ActivityLifecycleTracker.Callback> listeners = new ArrayList<>();

    /**
     * The tracker keeps this same list, not a copy, so listeners added later still get events.
     */
    public final Application.ActivityLifecycleCallbacks lifecycleCallbacks = new ActivityLifecycleTracker(listeners);

    public boolean isRegistered;

    private ActivityTracker() {
    }

    public static ActivityTracker getInstance() {
        return instance;
    }
}
