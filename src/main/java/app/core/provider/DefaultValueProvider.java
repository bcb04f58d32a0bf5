/*
 * A shared singleton function object that builds coroutine scopes; each call yields a separate
 * scope, so cancelling one leaves the others running.
 */
package app.core.provider;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

import kotlinx.coroutines.CoroutineScopeKt;
import kotlinx.coroutines.Dispatchers;

/**
 * Zero-argument function; each invoke returns a new CoroutineScope on Dispatchers.IO.
 */
public final class DefaultValueProvider extends Lambda implements Function0 {
    public static final DefaultValueProvider INSTANCE = new DefaultValueProvider();

    public DefaultValueProvider() {
        // Arity 0, matching Function0.
        super(0);
    }

    @Override
    public Object invoke() {
        return CoroutineScopeKt.CoroutineScope(Dispatchers.getIO());
    }
}
