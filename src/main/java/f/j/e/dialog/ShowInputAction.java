/*
 * Zero-argument Kotlin function object that shows the given MessageDialog's edit text when
 * invoked, so it can be handed to Kotlin code expecting a () -> Unit.
 */
package f.j.e.dialog;

import android.view.View;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

/**
 * Posted work that takes no arguments. It always returns Unit and acts on the dialog given at
 * construction.
 */
public final class ShowInputAction extends Lambda implements Function0 {
    public final MessageDialog dialog;

    @Override
    public Object invoke() {
        this.dialog.editText.setVisibility(View.VISIBLE);
        return Unit.INSTANCE;
    }

    public ShowInputAction(MessageDialog dialog) {
        // Arity 0 matches Function0.
        super(0);
        this.dialog = dialog;
    }
}
