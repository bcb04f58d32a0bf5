/*
 * Shows AgreementDialog's prepared AlertDialog and then clears its window background, so only the
 * inflated layout is drawn rather than the dialog theme's frame.
 */
package app.agreement;

import android.view.Window;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class ShowDialogAction extends Lambda implements Function0 {
    public final AgreementDialog dialog;

    @Override
    public Object invoke() {
        this.dialog.dialog.show();
        Window window = this.dialog.dialog.getWindow();
        // getWindow can return null; in that case the dialog is shown with the theme's background.
        if (window != null) {
            window.setBackgroundDrawableResource(android.R.color.transparent);
        }

        return Unit.INSTANCE;
    }

    public ShowDialogAction(AgreementDialog dialog) {
        super(0);
        this.dialog = dialog;
    }
}
