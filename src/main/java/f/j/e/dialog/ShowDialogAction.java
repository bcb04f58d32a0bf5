/*
 * Function0 that shows a MessageDialog's AlertDialog and returns Unit, used by Builder.show
 * through AppUtils.run.
 */
package f.j.e.dialog;

import android.view.Window;

import androidx.appcompat.app.AlertDialog;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class ShowDialogAction extends Lambda implements Function0 {
    public final MessageDialog dialog;

    @Override
    public Object invoke() {
        AlertDialog alertDialog = this.dialog.dialog;
        alertDialog.show();
        // The window background is made transparent after show when a window exists; a null window
        // leaves the default background.
        Window window = alertDialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawableResource(android.R.color.transparent);
        }
        return Unit.INSTANCE;
    }

    public ShowDialogAction(MessageDialog dialog) {
        super(0);
        this.dialog = dialog;
    }
}
