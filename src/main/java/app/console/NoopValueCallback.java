/*
 * Stateless ValueCallback that discards each value; the private constructor leaves INSTANCE as the
 * only object.
 */
package app.console;

import com.tencent.smtt.sdk.ValueCallback;

public final class NoopValueCallback implements ValueCallback {
    public static final NoopValueCallback INSTANCE = new NoopValueCallback();

    private NoopValueCallback() {
    }

    @Override
    public final void onReceiveValue(Object obj) {
        // value is ignored
    }
}
