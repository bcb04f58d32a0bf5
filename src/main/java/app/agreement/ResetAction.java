/*
 * Dialog action that abandons the check: it clears host.checking, sets host.state to 1, calls
 * host.restart and then dismisses the dialog, the same steps PasswordCheck takes for a wrong
 * password.
 */
package app.agreement;

import f.j.e.dialog.MessageDialog;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

public final class ResetAction extends Lambda implements Function1 {
    public final CheckHost host;

    @Override
    public Object invoke(Object value) {
        MessageDialog dialog = (MessageDialog) value;
        Intrinsics.checkNotNullParameter(dialog, "dialog");
        this.host.checking = false;
        this.host.state = 1;
        this.host.restart();
        dialog.dismiss();
        return Unit.INSTANCE;
    }

    public ResetAction(CheckHost host) {
        super(1);
        this.host = host;
    }
}
