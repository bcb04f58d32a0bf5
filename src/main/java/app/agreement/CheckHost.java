/*
 * Counts quick taps into a run held in state, which a main-thread timeout resets, and opens a
 * password dialog on the last tap. While checking is set, further taps are dropped until the
 * dialog's buttons start the run over.
 */
package app.agreement;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import app.util.AppUtils;
import f.j.e.dialog.MessageDialog;
import f.j.e.dialog.ShowInputAction;

/**
 * Debug unlock: a run of quick taps (see AgreementView) opens a password dialog. PasswordCheck
 * answers the confirm button, ResetAction the cancel button; both start the run over.
 */
public final class CheckHost {
    /** Taps in a row that open the password dialog. */
    private static final int TAPS = 5;
    /** A pause longer than this between two taps starts the run over. */
    private static final long TAP_TIMEOUT_MS = 1000L;

    public final Activity activity;
    /** True while the password dialog is open; taps are ignored then. */
    public boolean checking;
    /** The number of the next tap in the run, from 1. */
    public int state = 1;

    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * restart posts this on the main looper; if it fires, a run that lost its pace begins again
     * from the first tap.
     */
    private final Runnable timeout = () -> state = 1;

    public CheckHost(Activity activity) {
        this.activity = activity;
    }

    /**
     * Counts one tap; the last tap of the run opens the password dialog.
     */
    public void tap() {
        if (checking) {
            return;
        }
        // Worked run: the first four taps move state 1→2→3→4→5, and each re-arms the timeout. The
        // fifth tap finds state 5 and opens the dialog.
        if (state < TAPS) {
            state++;
            restart();
            return;
        }
        // The pending reset is dropped and taps return early while checking, so state stays at 5
        // while the dialog is open.
        handler.removeCallbacks(timeout);
        checking = true;
        showPasswordDialog();
    }

    /**
     * Starts the wait for the next tap again: without one in time the run goes back to state 1.
     */
    public void restart() {
        handler.removeCallbacks(timeout);
        handler.postDelayed(timeout, TAP_TIMEOUT_MS);
    }

    private void showPasswordDialog() {
        MessageDialog.Builder builder = new MessageDialog.Builder(activity)
                .setTitle("调试模式")
                .setContent("请输入密码")
                .setOnConfirmListener(new PasswordCheck(this));
        MessageDialog dialog = builder.dialog;
        ResetAction reset = new ResetAction(this);
        dialog.cancelView.setOnClickListener(v -> reset.invoke(dialog));
        AppUtils.run(new ShowInputAction(dialog));
        builder.show();
    }
}
