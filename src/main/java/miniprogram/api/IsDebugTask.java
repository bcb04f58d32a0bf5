/*
 * Reports the app-wide debug flag to the caller as a one-entry map under the key "isDebug", always
 * with success status and code 0.
 */
package miniprogram.api;

import app.res.AppEnvDefaults;
import app.callback.ResultCallback;

import com.ixmeto.library.entity.BaseResult;

import java.util.HashMap;
import java.util.Map;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class IsDebugTask extends Lambda implements Function0 {
    public final ResultCallback<BaseResult<Map<String, Object>>> callBack;

    public IsDebugTask(ResultCallback<BaseResult<Map<String, Object>>> callBack) {
        super(0);
        this.callBack = callBack;
    }

    @Override
    public Object invoke() {
        // The callback receives a map such as {"isDebug": true}, holding whatever isDebug()
        // returns when the task runs.
        HashMap result = new HashMap();
        result.put("isDebug", AppEnvDefaults.isDebug());
        this.callBack.onResult(new BaseResult(result, "success", 0, "成功"));
        return Unit.INSTANCE;
    }
}
