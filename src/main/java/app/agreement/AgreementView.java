/*
 * Gates the launcher on the stored agreement. With key_agreement set it runs the callback at once;
 * otherwise a dialog carries the callback until it is confirmed. Corner taps feed one CheckHost,
 * which holds the tap run.
 */
package app.agreement;

import android.app.Activity;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import app.common.PrefsHolder;
import app.util.AppUtils;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * Transparent view laid over the launcher screen. Once the agreement is accepted (prefs
 * key_agreement) it calls onAgree at once; otherwise it shows AgreementDialog, whose confirm
 * stores key_agreement and then calls onAgree. Touches pass through to the screen below; taps in
 * its top right corner count towards the debug unlock (CheckHost).
 */
public final class AgreementView extends FrameLayout {
    /** Side of the top right square, in dp, whose taps go to the debug unlock. */
    private static final int CORNER_DP = 80;

    public final CheckHost checkHost;

    public AgreementView(Activity activity, Function0<Unit> onAgree) {
        super(activity);
        this.checkHost = new CheckHost(activity);
        // onAgree may run inside this constructor, before the caller even holds the view. A
        // missing key reads as false.
        if (PrefsHolder.sharedPreferences.getBoolean("key_agreement", false)) {
            onAgree.invoke();
        } else {
            AgreementDialog dialog = new AgreementDialog(activity);
            dialog.onAgree = onAgree;
            AppUtils.run(new ShowDialogAction(dialog));
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The square scales with density: at 3.0 it is 240 px, so a down with x ≥ width − 240 and
        // y ≤ 240 counts.
        float corner = CORNER_DP * getResources().getDisplayMetrics().density;
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN
                && event.getX() >= getWidth() - corner && event.getY() <= corner) {
            checkHost.tap();
        }
        // Not consumed, so the views below still get the touch.
        return false;
    }
}
