package app.activity2;

import e.b.k.g_2;

/**
 * A concrete component that adds nothing to the base; enabled starts true.
 */
public final class SimpleActivityComponent extends ActivityComponent {

    public SimpleActivityComponent(g_2 activity) {
        super(activity);
    }
}
