package app.agreement;

import android.app.Activity;
import android.text.TextUtils;

import app.AppHolder;
import app.common.DebugToast;
import f.j.e.dialog.MessageDialog;

import e.z.t;

import f.g.a.a.p1.b;

import i.Unit;
import i.u.a.Function1;
import i.u.b.Intrinsics;
import i.u.b.Lambda;
import i.z.g_2;

public final class PasswordCheck extends Lambda implements Function1 {
    public final CheckHost host;

    @Override
    public Object invoke(Object value) {
        MessageDialog dialog = (MessageDialog) value;
        Intrinsics.c(dialog, "dialog");
        DebugToast toast;
        // Input passes through g_2.c before it is compared. Every branch clears host.checking.
        if (TextUtils.equals(g_2.c(String.valueOf(dialog.editText.getText())).toString(),
                "DEBUG_PASSWORD_1")) {
            this.host.checking = false;
            AppHolder.Companion.setDebugMode(true, false);
            Activity activity = this.host.activity;
            Intrinsics.c(activity, "context");
            String msg = "调试模式已打开";
            Intrinsics.c(msg, "msg");
            toast = new DebugToast(activity, "调试模式已打开");
            b.b(toast);
            t.c(true);
        } else if (TextUtils.equals(g_2.c(String.valueOf(dialog.editText.getText())).toString(),
                "DEBUG_PASSWORD_2")) {
            this.host.checking = false;
            // The two accepted inputs differ only in setDebugMode's second argument: false above,
            // true here.
            AppHolder.Companion.setDebugMode(true, true);
            Activity activity = this.host.activity;
            Intrinsics.c(activity, "context");
            String msg = "调试模式已打开";
            Intrinsics.c(msg, "msg");
            b.b(new DebugToast(activity, msg));
            t.c(true);
        } else {
            Activity activity = this.host.activity;
            Intrinsics.c(activity, "context");
            String msg = "密码输入错误";
            Intrinsics.c(msg, "msg");
            b.b(new DebugToast(activity, msg));
            this.host.checking = false;
            this.host.state = 1;
            this.host.restart();
        }

        // The dialog is dismissed on every path, after its branch has run.
        dialog.dismiss();
        return Unit.a;
    }

    public PasswordCheck(CheckHost host) {
        super(1);
        this.host = host;
    }
}
