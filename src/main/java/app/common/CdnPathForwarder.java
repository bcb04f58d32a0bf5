/*
 * Wraps a string callback as a one-argument function; UploadZipAction gives one to UploadCallback,
 * and each CDN path it receives, "" included, goes straight to the wrapped callback.
 */
package app.common;

import kotlin.Unit;

import kotlin.jvm.functions.Function1;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

public final class CdnPathForwarder extends Lambda<Unit> implements Function1<String, Unit> {
    public final Function1<? super String, Unit> callback;

    public CdnPathForwarder(Function1<? super String, Unit> callback) {
        super(1);
        this.callback = callback;
    }

    @Override
    public Unit invoke(String cdnPath) {
        Intrinsics.checkNotNullParameter(cdnPath, "cdnPath");
        this.callback.invoke(cdnPath);
        return Unit.INSTANCE;
    }
}
