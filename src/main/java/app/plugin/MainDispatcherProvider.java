/*
 * Returns a new CoroutineScope on Dispatchers.Main on every invoke; BasePlugin's lazy calls it at
 * most once per plugin, giving each plugin a separate main-thread scope.
 */
package app.plugin;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

import kotlinx.coroutines.CoroutineScopeKt;
import kotlinx.coroutines.Dispatchers;

/**
 * Shared instance; BasePlugin passes it when building its mainScopeLazy field.
 */
public final class MainDispatcherProvider extends Lambda<Object> implements Function0<Object> {
    public static final MainDispatcherProvider INSTANCE = new MainDispatcherProvider();

    @Override
    public final Object invoke() {
        return CoroutineScopeKt.CoroutineScope(Dispatchers.getMain());
    }

    public MainDispatcherProvider() {
        super(0);
    }
}
