/*
 * Process-wide registry of JS handlers and activity lifecycle monitors, created once on first use
 * through a synchronized Kotlin lazy and reached through Companion.getInstance. Callers append to
 * the public lists directly, and the pick methods return the last entry, so the latest
 * registration wins. When a list is empty they return null instead.
 */
package app.webclient;

import android.content.Intent;

import com.tencent.smtt.sdk.WebView;

import app.common.AppLogger;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.LazyThreadSafetyMode;
import kotlin.collections.CollectionsKt;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the registered JS handlers and activity monitors; the most recently added one is picked.
 */
public final class ActivityMonitorHub {

    public static final Companion Companion = new Companion();

    /**
     * SYNCHRONIZED mode means concurrent first calls build only one hub, and DefaultInitializer
     * supplies that instance.
     */
    public static final Lazy<ActivityMonitorHub> instanceLazy =
            LazyKt.lazy(LazyThreadSafetyMode.SYNCHRONIZED, DefaultInitializer.INSTANCE);

    public static final class Companion {
        private Companion() {
        }

        public ActivityMonitorHub getInstance() {
            return instanceLazy.getValue();
        }
    }

    /**
     * Both lists are public and mutable, and nothing here removes entries, so callers control what
     * is added and removed and in what order.
     */
    public List<JsHandler> jsHandlers = new ArrayList<>();

    public abstract static class JsHandler {
        public abstract void handle(JsMessage message, WebView webView, ResponseCallback callback);
    }

    public interface ResponseCallback {
    }

    public List<ActivityMonitor> activityMonitors = new ArrayList<>();

    public final JsHandler pickJsHandler() {
        return !jsHandlers.isEmpty() ? CollectionsKt.last(jsHandlers) : null;
    }

    /**
     * Unlike pickJsHandler, an empty list here is also logged as an error before null is returned,
     * so callers must still null-check the result.
     */
    public final ActivityMonitor pickActivityMonitor() {
        ActivityMonitor activityMonitor;
        if (activityMonitors.isEmpty()) {
            AppLogger.error("activityMonitorList为空，请先调用addActivityMonitor", null, false);
            activityMonitor = null;
        } else {
            activityMonitor = CollectionsKt.last(activityMonitors);
        }
        return activityMonitor;
    }


    public abstract static class ActivityMonitor {

        public abstract void onStart();

        public abstract void onResume();

        public abstract void onPause();

        public abstract void onStop();

        public abstract void onDestroy();

        public abstract boolean onActivityResult(int requestCode, int resultCode, Intent data);
    }
}
