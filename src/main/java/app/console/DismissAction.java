/*
 * No-argument function that dismisses the dialog held by a ConsoleController, doing nothing when
 * it is null. The dialog is read on each invoke, not at construction, so one set later is still
 * closed.
 */
package app.console;

import androidx.appcompat.app.AppCompatDialog;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class DismissAction extends Lambda<Unit> implements Function0<Unit> {
    public final ConsoleController panel;

    public DismissAction(ConsoleController panel) {
        super(0);
        this.panel = panel;
    }

    @Override
    public Unit invoke() {
        AppCompatDialog dialog = this.panel.dialog;
        if (dialog != null) {
            dialog.dismiss();
        }
        return Unit.INSTANCE;
    }
}
