package app.plugin;

import i.u.b.k_2;

import j.a.t0;

/**
 * Shared instance; BasePlugin passes it when building its ioDispatcher field.
 */
public final class IoDispatcherProvider extends k_2 implements i.u.a.a {
    public static final IoDispatcherProvider INSTANCE = new IoDispatcherProvider();

    @Override
    public final Object a() {
        return f.g.a.a.p1.b.a(t0.c);
    }

    public IoDispatcherProvider() {
        super(0);
    }
}
