/*
 * Reopens a mini program with the caller's module id, path, env and version, always in OFFLINE
 * mode. It then closes the current activity with the RESULT_CLOSE result and reports success. The
 * new screen is requested before this one finishes, and both steps happen within one invoke.
 */
package miniprogram.api;

import app.connect.ConnectMode;
import app.callback.ResultCallback;

import com.ixmeto.library.activity.MiniProgramActivity;
import com.ixmeto.library.entity.BaseResult;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import io.reactivex.rxjava3.core.Observable;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class SwitchMiniProgramEnvTask extends Lambda implements Function0 {
    public final JsonObject params;

    public final MiniProgramApi api;

    public final ResultCallback<BaseResult<Unit>> callBack;

    public SwitchMiniProgramEnvTask(JsonObject params, MiniProgramApi api, ResultCallback<BaseResult<Unit>> callBack) {
        super(0);
        this.params = params;
        this.api = api;
        this.callBack = callBack;
    }

    @Override
    public Object invoke() {
        String moduleId;
        JsonElement moduleIdValue = this.params.get("moduleId");
        // Every string field falls back to an empty string when its key is absent. Mode, load
        // type, display flags and orientation are never read from params here.
        String env = null;
        if (moduleIdValue != null) {
            moduleId = moduleIdValue.getAsString();
        } else {
            moduleId = null;
        }
        if (moduleId == null) {
            moduleId = "";
        }
        JsonElement pathValue = this.params.get("path");
        String path = null;
        if (pathValue != null) {
            path = pathValue.getAsString();
        }
        if (path == null) {
            path = "";
        }
        JsonElement envValue = this.params.get("env");
        if (envValue != null) {
            env = envValue.getAsString();
        }
        if (env == null) {
            env = "";
        }
        JsonElement versionValue = this.params.get("version");
        String version = null;
        if (versionValue != null) {
            version = versionValue.getAsString();
        }
        if (version == null) {
            version = "";
        }
        // The arguments after the mode take startForResult's defaults (tool bar and loading shown).
        Observable<?> starter = MiniProgramActivity.Companion.startForResult(this.api.getActivity(),
                moduleId, path, env, version, ConnectMode.OFFLINE, null, false, true, true, null, false, false);
        // Subscribed with no observer, so the result it emits is ignored.
        if (starter != null) {
            starter.subscribe();
        }
        // Custom result code handed back to the calling activity.
        this.api.getActivity().setResult(MiniProgramActivity.RESULT_CLOSE);
        // finish() follows setResult, so the RESULT_CLOSE code set just above is what the calling
        // activity receives.
        this.api.getActivity().finish();
        // Success is reported only after the current activity has been told to finish.
        this.callBack.onResult(new BaseResult(Unit.INSTANCE, "success", 0, "成功"));
        return Unit.INSTANCE;
    }
}
