package app.core.provider;

import i.u.a.Function0;
import i.u.b.Lambda;

import j.a.t0;

/**
 * Zero-argument function; each invoke returns f.g.a.a.p1.b.a applied to t0.c.
 */
public final class DefaultValueProvider extends Lambda implements Function0 {
    public static final DefaultValueProvider INSTANCE = new DefaultValueProvider();

    public DefaultValueProvider() {
        super(0);
    }

    @Override
    public Object invoke() {
        return f.g.a.a.p1.b.a(t0.c);
    }
}
