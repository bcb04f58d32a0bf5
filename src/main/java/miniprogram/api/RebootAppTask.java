/*
 * Sends a success reply to the caller, then relaunches the app through the utility library.
 * Passing true means the current process is killed as part of the relaunch.
 */
package miniprogram.api;

import app.callback.ResultCallback;

import com.ixmeto.library.entity.BaseResult;

import com.blankj.utilcode.util.AppUtils;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class RebootAppTask extends Lambda implements Function0 {

    public final ResultCallback<BaseResult<Unit>> callBack;

    public RebootAppTask(ResultCallback<BaseResult<Unit>> callBack) {
        super(0);
        this.callBack = callBack;
    }

    @Override
    public Object invoke() {
        // The reply goes out before the relaunch because the callback cannot run once the process
        // is gone.
        this.callBack.onResult(new BaseResult(Unit.INSTANCE, "success", 0, "成功"));
        // Restarts the app after the result is delivered.
        AppUtils.relaunchApp(true);
        return Unit.INSTANCE;
    }
}
