package miniprogram.api;

import app.connect.ConnectMode;
import app.callback.ResultCallback;

import com.ixmeto.library.activity.MiniProgramActivity;
import com.ixmeto.library.entity.BaseResult;
import com.ixmeto.offlinemodule.LoadMode;

import f.d.e.o;
import f.d.e.r;

import g.a.a.a.b;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

public final class NavigateToMiniProgramTask extends Lambda implements Function0 {
    public final r params;

    public final MiniProgramApi api;

    public final ResultCallback<BaseResult<Unit>> callBack;

    public NavigateToMiniProgramTask(r params, MiniProgramApi miniProgramApi, ResultCallback<BaseResult<Unit>> resultCallback) {
        super(0);
        this.params = params;
        this.api = miniProgramApi;
        this.callBack = resultCallback;
    }

    @Override
    public Object invoke() {
        String moduleId;
        boolean showLoading;
        boolean showToolBar;
        String path;
        String env;
        o moduleIdValue = this.params.a("moduleId");
        String version = null;
        if (moduleIdValue != null) {
            moduleId = moduleIdValue.l();
        } else {
            moduleId = null;
        }
        if (moduleId == null) {
            moduleId = "";
        }
        o pathValue = this.params.a("path");
        if (pathValue != null) {
            path = pathValue.l();
        } else {
            path = null;
        }
        if (path == null) {
            path = "";
        }
        o envValue = this.params.a("env");
        if (envValue != null) {
            env = envValue.l();
        } else {
            env = null;
        }
        if (env == null) {
            env = "";
        }
        o versionValue = this.params.a("version");
        if (versionValue != null) {
            version = versionValue.l();
        }
        if (version == null) {
            version = "";
        }
        o showLoadingValue = this.params.a("showLoading");
        if (showLoadingValue != null) {
            showLoading = showLoadingValue.b();
        } else {
            showLoading = false;
        }
        o showToolBarValue = this.params.a("showToolBar");
        if (showToolBarValue != null) {
            showToolBar = showToolBarValue.b();
        } else {
            showToolBar = false;
        }
        o modeValue = this.params.a("mode");
        String modeName = modeValue != null ? modeValue.l() : null;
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
        o loadTypeValue = this.params.a("offlineLoadType");
        String loadTypeName = loadTypeValue != null ? loadTypeValue.l() : null;
        if (loadTypeName == null) {
            loadTypeName = "remote";
        }
        LoadMode loadMode = LoadMode.REMOTE_FIRST;
        if (Intrinsics.areEqual(loadTypeName, "remote")) {
            loadMode = LoadMode.REMOTE_FIRST;
        } else if (Intrinsics.areEqual(loadTypeName, "local")) {
            loadMode = LoadMode.LOCAL_FIRST;
        }
        o orientationValue = this.params.a("orientation");
        String orientation = null;
        if (orientationValue != null) {
            orientation = orientationValue.l();
        }
        if (orientation == null) {
            orientation = "";
        }
        // 6272 is the bit mask of the arguments left at their defaults.
        b starter = MiniProgramActivity.Companion.createStarter(MiniProgramActivity.Companion, this.api.getActivity(),
                moduleId, path, env, version, connectMode, loadMode, false, showToolBar, showLoading, orientation,
                false, false, 6272);
        if (starter != null) {
            starter.b();
        }
        this.callBack.onResult(new BaseResult(Unit.INSTANCE, "success", 0, "成功"));
        return Unit.INSTANCE;
    }
}
