/*
 * Kotlin Function0 that builds a new ActivityMonitorHub when invoked; the hub's lazy holder calls
 * it once, and the arity 0 given to Lambda matches invoke's zero parameters.
 */
package app.webclient;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

/**
 * Default singleton Initializer
 *
 */
public final class DefaultInitializer extends Lambda<ActivityMonitorHub> implements Function0<ActivityMonitorHub> {
    public static final DefaultInitializer INSTANCE = new DefaultInitializer();

    @Override
    public ActivityMonitorHub invoke() {
        return new ActivityMonitorHub();
    }

    public DefaultInitializer() {
        super(0);
    }
}
