/*
 * Turns the page controller's enabled flag on or off from the caller's "enable" parameter, then
 * always reports success with code 0.
 */
package miniprogram.api;

import app.activity2.ActivityComponent;
import app.callback.ResultCallback;

import com.ixmeto.library.entity.BaseResult;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class NavigateBackEnableTask extends Lambda implements Function0 {

    public final JsonObject params;

    /**
     * This plugin's web view supplies the page controller; it is read when the task runs, not at
     * construction.
     */
    public final MiniProgramApi api;

    public final ResultCallback<BaseResult<Unit>> callBack;

    public NavigateBackEnableTask(JsonObject params, MiniProgramApi api, ResultCallback<BaseResult<Unit>> callBack) {
        super(0);
        this.params = params;
        this.api = api;
        this.callBack = callBack;
    }

    @Override
    public Object invoke() {
        // Defaults to true, so a call without "enable" re-enables the controller rather than
        // disabling it.
        boolean enable = true;
        JsonElement enableValue = this.params.get("enable");
        if (enableValue != null) {
            enable = enableValue.getAsBoolean();
        }
        ActivityComponent pageController = this.api.getWebView().getPageController();
        // With no page controller the flag is not set, yet the caller still gets success.
        if (pageController != null) {
            pageController.enabled = enable;
        }
        this.callBack.onResult(new BaseResult(Unit.INSTANCE, "success", 0, "成功"));
        return Unit.INSTANCE;
    }
}
