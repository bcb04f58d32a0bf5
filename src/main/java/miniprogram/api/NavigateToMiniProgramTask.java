/*
 * Opens another mini program from JSON parameters. Each field is read with a fallback, the mode
 * and load-type strings are mapped onto their enums, and MiniProgramActivity.startForResult is
 * called from the plugin's activity. The returned Observable is subscribed without an observer, so
 * any result it emits is dropped. The caller is told success as soon as the start has been
 * requested, and the current activity is not finished here.
 */
package miniprogram.api;

import app.connect.ConnectMode;
import app.callback.ResultCallback;

import com.ixmeto.library.activity.MiniProgramActivity;
import com.ixmeto.library.entity.BaseResult;
import com.ixmeto.offlinemodule.LoadMode;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import io.reactivex.rxjava3.core.Observable;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

public final class NavigateToMiniProgramTask extends Lambda implements Function0 {
    public final JsonObject params;

    /**
     * Supplies the activity used to launch the new screen.
     */
    public final MiniProgramApi api;

    public final ResultCallback<BaseResult<Unit>> callBack;

    public NavigateToMiniProgramTask(JsonObject params, MiniProgramApi api, ResultCallback<BaseResult<Unit>> callBack) {
        super(0);
        this.params = params;
        this.api = api;
        this.callBack = callBack;
    }

    @Override
    public Object invoke() {
        String moduleId;
        boolean showLoading;
        boolean showToolBar;
        String path;
        String env;
        JsonElement moduleIdValue = this.params.get("moduleId");
        String version = null;
        if (moduleIdValue != null) {
            moduleId = moduleIdValue.getAsString();
        } else {
            moduleId = null;
        }
        // A missing key gives an empty string rather than null; path, env, version and orientation
        // follow the same pattern.
        if (moduleId == null) {
            moduleId = "";
        }
        JsonElement pathValue = this.params.get("path");
        if (pathValue != null) {
            path = pathValue.getAsString();
        } else {
            path = null;
        }
        if (path == null) {
            path = "";
        }
        JsonElement envValue = this.params.get("env");
        if (envValue != null) {
            env = envValue.getAsString();
        } else {
            env = null;
        }
        if (env == null) {
            env = "";
        }
        JsonElement versionValue = this.params.get("version");
        if (versionValue != null) {
            version = versionValue.getAsString();
        }
        if (version == null) {
            version = "";
        }
        // Both display flags default to false when absent.
        JsonElement showLoadingValue = this.params.get("showLoading");
        if (showLoadingValue != null) {
            showLoading = showLoadingValue.getAsBoolean();
        } else {
            showLoading = false;
        }
        JsonElement showToolBarValue = this.params.get("showToolBar");
        if (showToolBarValue != null) {
            showToolBar = showToolBarValue.getAsBoolean();
        } else {
            showToolBar = false;
        }
        JsonElement modeValue = this.params.get("mode");
        String modeName = modeValue != null ? modeValue.getAsString() : null;
        // A missing "mode" means OFFLINE, but any unrecognised value falls to AUTO. Because the
        // comparison is case-sensitive, "offline" in lower case gives AUTO.
        if (modeName == null) {
            modeName = "OFFLINE";
        }
        ConnectMode connectMode = ConnectMode.OFFLINE;
        if (Intrinsics.areEqual(modeName, "OFFLINE")) {
            connectMode = ConnectMode.OFFLINE;
        } else {
            if (Intrinsics.areEqual(modeName, "AUTO")) {
                connectMode = ConnectMode.AUTO;
            } else {
                if (Intrinsics.areEqual(modeName, "ONLINE")) {
                    connectMode = ConnectMode.ONLINE;
                } else {
                    connectMode = ConnectMode.AUTO;
                }
            }
        }
        // Only "remote" and "local" are recognised. A missing or any other value keeps
        // REMOTE_FIRST, so "Local" gives REMOTE_FIRST.
        JsonElement loadTypeValue = this.params.get("offlineLoadType");
        String loadTypeName = loadTypeValue != null ? loadTypeValue.getAsString() : null;
        if (loadTypeName == null) {
            loadTypeName = "remote";
        }
        LoadMode loadMode = LoadMode.REMOTE_FIRST;
        if (Intrinsics.areEqual(loadTypeName, "remote")) {
            loadMode = LoadMode.REMOTE_FIRST;
        } else if (Intrinsics.areEqual(loadTypeName, "local")) {
            loadMode = LoadMode.LOCAL_FIRST;
        }
        JsonElement orientationValue = this.params.get("orientation");
        String orientation = null;
        if (orientationValue != null) {
            orientation = orientationValue.getAsString();
        }
        if (orientation == null) {
            orientation = "";
        }
        // Argument order matters: moduleId, path, env and version, then both modes, with
        // showToolBar passed before showLoading.
        Observable<?> starter = MiniProgramActivity.Companion.startForResult(this.api.getActivity(),
                moduleId, path, env, version, connectMode, loadMode, false, showToolBar, showLoading, orientation,
                false, false);
        // There is no observer, so whatever the Observable emits is dropped, and the success below
        // is sent without waiting for it.
        if (starter != null) {
            starter.subscribe();
        }
        this.callBack.onResult(new BaseResult(Unit.INSTANCE, "success", 0, "成功"));
        return Unit.INSTANCE;
    }
}
