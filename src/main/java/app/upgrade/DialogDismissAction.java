/*
 * Dismiss callback for the update dialog that clears UpgradeChecker's showing flag.
 */
package app.upgrade;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

/**
 * Runs when the update dialog goes away, so that a later check may show it again.
 */
public final class DialogDismissAction extends Lambda implements Function1 {
    /**
     * It holds no state, so this one instance serves every dialog.
     */
    public static final DialogDismissAction INSTANCE = new DialogDismissAction();

    @Override
    public Object invoke(Object o) {
        UpgradeChecker.dialogShowing = false;
        return Unit.INSTANCE;
    }

    public DialogDismissAction() {
        // Arity one: it takes the UpdateDialog and ignores it.
        super(1);
    }
}
