package app.console;

import e.b.k.p;

import i.m_2;
import i.u.b.k_2;

/**
 * Dismisses the panel's dialog if one exists; with no dialog it only returns.
 */
public final class DismissAction extends k_2 implements i.u.a.a {
    public final ConsoleController panel;

    public DismissAction(ConsoleController panel) {
        super(0);
        this.panel = panel;
    }

    @Override
    public Object a() {
        p dialog = this.panel.dialog;
        if (dialog != null) {
            dialog.dismiss();
        }
        return m_2.a;
    }
}
