package app.plugin;

import i.u.b.k_2;

import j.a.t0;

/**
 * Shared instance; BasePlugin passes it when building its mainDispatcher field.
 */
public final class MainDispatcherProvider extends k_2 implements i.u.a.a {
    public static final MainDispatcherProvider INSTANCE = new MainDispatcherProvider();

    @Override
    public final Object a() {
        return f.g.a.a.p1.b.a(t0.a());
    }

    public MainDispatcherProvider() {
        super(0);
    }
}
