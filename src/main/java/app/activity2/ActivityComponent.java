package app.activity2;

import e.b.k.g_2;

import app.webview.XsWebContainer;

/**
 * Base for a component bound to an activity.
 */
public abstract class ActivityComponent {

    public final g_2 activity;

    public boolean enabled = true;

    public ActivityComponent(g_2 activity) {
        this.activity = activity;
    }

    public XsWebContainer dispatcher;

    /**
     * Does nothing until a dispatcher is attached; otherwise it asks that dispatcher to reload.
     */
    public void release() {
        XsWebContainer dispatcher = this.dispatcher;
        if (dispatcher != null) {
            dispatcher.reload();
        }
    }
}
