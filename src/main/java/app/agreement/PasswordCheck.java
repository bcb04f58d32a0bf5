/*
 * Confirm handler for a password MessageDialog, invoked with the dialog as its only argument. The
 * trimmed input is compared with two fixed strings. Either match turns debug mode on through
 * AppEnvDefaults, shows a toast and relaunches the app. Any other input shows an error toast and
 * sends the CheckHost back to state 1 through restart. In every case the dialog is dismissed and
 * Unit is returned.
 */
package app.agreement;

import android.app.Activity;
import android.text.TextUtils;

import app.common.DebugToast;
import app.res.AppEnvDefaults;
import app.util.AppUtils;
import f.j.e.dialog.MessageDialog;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.text.StringsKt;

public final class PasswordCheck extends Lambda implements Function1 {
    /**
     * Host whose checking flag, state and restart are driven here; ResetAction drives them the
     * same way.
     */
    public final CheckHost host;

    @Override
    public Object invoke(Object value) {
        MessageDialog dialog = (MessageDialog) value;
        Intrinsics.checkNotNullParameter(dialog, "dialog");
        DebugToast toast;
        // Input is trimmed before it is compared. Every branch clears host.checking.
        if (TextUtils.equals(StringsKt.trim((CharSequence) String.valueOf(dialog.editText.getText())).toString(),
                "DEBUG_PASSWORD_1")) {
            this.host.checking = false;
            AppEnvDefaults.setDebugEnabled(true, false);
            Activity activity = this.host.activity;
            Intrinsics.checkNotNullParameter(activity, "context");
            String msg = "调试模式已打开";
            Intrinsics.checkNotNullParameter(msg, "msg");
            toast = new DebugToast(activity, "调试模式已打开");
            // The toast is posted through AppUtils.run before relaunchApp is called.
            AppUtils.run(toast);
            com.blankj.utilcode.util.AppUtils.relaunchApp(true);
        } else if (TextUtils.equals(StringsKt.trim((CharSequence) String.valueOf(dialog.editText.getText())).toString(),
                "DEBUG_PASSWORD_2")) {
            this.host.checking = false;
            // The two accepted inputs differ only in setDebugEnabled's second argument: false above,
            // true here.
            AppEnvDefaults.setDebugEnabled(true, true);
            Activity activity = this.host.activity;
            Intrinsics.checkNotNullParameter(activity, "context");
            String msg = "调试模式已打开";
            Intrinsics.checkNotNullParameter(msg, "msg");
            AppUtils.run(new DebugToast(activity, msg));
            com.blankj.utilcode.util.AppUtils.relaunchApp(true);
        } else {
            Activity activity = this.host.activity;
            Intrinsics.checkNotNullParameter(activity, "context");
            String msg = "密码输入错误";
            Intrinsics.checkNotNullParameter(msg, "msg");
            AppUtils.run(new DebugToast(activity, msg));
            // For wrong input the host takes the same steps as ResetAction: checking is cleared,
            // state is set to 1, and then restart is called.
            this.host.checking = false;
            this.host.state = 1;
            this.host.restart();
        }

        // Reached after all three branches, including those that have just requested a relaunch.
        dialog.dismiss();
        return Unit.INSTANCE;
    }

    public PasswordCheck(CheckHost host) {
        super(1);
        this.host = host;
    }
}
