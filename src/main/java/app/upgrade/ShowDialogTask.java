/*
 * Zero-argument task that shows an UpdateDialog's AlertDialog.
 */
package app.upgrade;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

/**
 * Shows the update dialog; handed to app.util.AppUtils.run.
 */
public final class ShowDialogTask extends Lambda implements Function0 {
    public final UpdateDialog updateDialog;

    @Override
    public Object invoke() {
        // Showing a dialog is UI work, which is why this task is run through AppUtils.run.
        updateDialog.dialog.show();
        return Unit.INSTANCE;
    }

    public ShowDialogTask(UpdateDialog updateDialog) {
        super(0);
        this.updateDialog = updateDialog;
    }
}
