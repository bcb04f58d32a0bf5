package app.common;

import kotlin.Unit;

import kotlin.jvm.functions.Function1;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

/**
 * Relays the upload result unchanged to the outer callback: a CDN path, or "" on failure.
 */
public final class CdnPathForwarder extends Lambda<Unit> implements Function1<String, Unit> {
    public final Function1<String, Unit> $callback;

    public CdnPathForwarder(Function1<? super String, Unit> function1) {
        super(1);
        this.$callback = (Function1<String, Unit>) function1;
    }

    @Override
    public Unit invoke(String str) {
        String str2 = str;
        Intrinsics.checkNotNullParameter(str2, "cdnPath");
        this.$callback.invoke(str2);
        return Unit.INSTANCE;
    }
}
