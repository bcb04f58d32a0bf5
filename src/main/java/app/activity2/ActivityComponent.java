/*
 * Abstract base for a component tied to one activity, with an enabled flag that starts true and an
 * optional web container that reload forwards to.
 */
package app.activity2;

import androidx.appcompat.app.AppCompatActivity;

import app.webview.XsWebContainer;

/**
 * Base for a component bound to an activity.
 */
public abstract class ActivityComponent {

    public final AppCompatActivity activity;

    public boolean enabled = true;

    public ActivityComponent(AppCompatActivity activity) {
        this.activity = activity;
    }

    public XsWebContainer dispatcher;

    public void reload() {
        // The field is copied to a local so the null check and the call use the same reference.
        XsWebContainer dispatcher = this.dispatcher;
        if (dispatcher != null) {
            dispatcher.reload();
        }
    }
}
