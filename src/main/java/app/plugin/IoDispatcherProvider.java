/*
 * Returns a new CoroutineScope on Dispatchers.IO on every invoke; BasePlugin's lazy calls it at
 * most once per plugin, giving each plugin a separate scope.
 */
package app.plugin;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

import kotlinx.coroutines.CoroutineScopeKt;
import kotlinx.coroutines.Dispatchers;

/**
 * Shared instance; BasePlugin passes it when building its ioScopeLazy field.
 */
public final class IoDispatcherProvider extends Lambda<Object> implements Function0<Object> {
    public static final IoDispatcherProvider INSTANCE = new IoDispatcherProvider();

    @Override
    public final Object invoke() {
        return CoroutineScopeKt.CoroutineScope(Dispatchers.getIO());
    }

    public IoDispatcherProvider() {
        super(0);
    }
}
