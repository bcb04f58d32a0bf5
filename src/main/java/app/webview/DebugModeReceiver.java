/*
 * Broadcast receiver that turns a debug-switch broadcast into a Boolean callback. It acts only on
 * intents whose action equals AppEnvDefaults.ACTION_ENABLE_DEBUG. It passes the "enable" extra,
 * which is false when absent, to the function given at construction.
 */
package app.webview;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.res.AppEnvDefaults;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

/**
 * @file DebugModeReceiver
 * <b>描述</b>：调试模式广播
 */
public final class DebugModeReceiver extends BroadcastReceiver {

    /**
     * 接收调试开关状态的回调
     */
    public final Function1<Boolean, Unit> onResult;

    /**
     * 构造方法初始化
     */
    public DebugModeReceiver(Function1<? super Boolean, Unit> result) {
        super();
        Intrinsics.checkNotNullParameter(result, "result");
        // The check above rejects a null function first; the cast then narrows the wildcard type
        // so that invoke can take a Boolean.
        onResult = (Function1<Boolean, Unit>) result;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // A null intent throws here before the action is compared.
        Intrinsics.checkNotNullParameter(intent, "intent");
        if (Intrinsics.areEqual(AppEnvDefaults.ACTION_ENABLE_DEBUG, intent.getAction())) {
            boolean enable =
                    intent.getBooleanExtra("enable", false);
            onResult.invoke(enable);
        }
    }
}
