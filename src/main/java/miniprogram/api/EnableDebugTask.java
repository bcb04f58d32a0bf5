/*
 * Reads the "enable" flag from the caller's JSON, brings the app-wide debug setting in line with
 * it, and always reports success with code 0 through the callback.
 */
package miniprogram.api;

import app.res.AppEnvDefaults;
import app.callback.ResultCallback;

import com.ixmeto.library.entity.BaseResult;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class EnableDebugTask extends Lambda implements Function0 {

    public final JsonObject params;

    public final ResultCallback<BaseResult<Unit>> callBack;

    public EnableDebugTask(JsonObject params, ResultCallback<BaseResult<Unit>> callBack) {
        super(0);
        this.params = params;
        this.callBack = callBack;
    }

    @Override
    public Object invoke() {
        // Defaults to false, so a call without "enable" switches debug off; a JSON null value
        // makes getAsBoolean throw before anything changes.
        boolean enable = false;
        JsonElement enableValue = this.params.get("enable");
        if (enableValue != null) {
            enable = enableValue.getAsBoolean();
        }
        // Writes only on a real change.
        if (enable != AppEnvDefaults.isDebug()) {
            AppEnvDefaults.setDebugEnabled(enable, false);
        }
        this.callBack.onResult(new BaseResult(Unit.INSTANCE, "success", 0, "成功"));
        return Unit.INSTANCE;
    }
}
