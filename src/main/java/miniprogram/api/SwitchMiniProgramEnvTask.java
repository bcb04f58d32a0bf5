package miniprogram.api;

import app.connect.ConnectMode;
import app.callback.ResultCallback;

import com.ixmeto.library.activity.MiniProgramActivity;
import com.ixmeto.library.entity.BaseResult;

import f.d.e.o;
import f.d.e.r;

import g.a.a.a.b;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class SwitchMiniProgramEnvTask extends Lambda implements Function0 {
    public final r params;

    public final MiniProgramApi api;

    public final ResultCallback<BaseResult<Unit>> callBack;

    public SwitchMiniProgramEnvTask(r params, MiniProgramApi miniProgramApi, ResultCallback<BaseResult<Unit>> resultCallback) {
        super(0);
        this.params = params;
        this.api = miniProgramApi;
        this.callBack = resultCallback;
    }

    @Override
    public Object invoke() {
        String moduleId;
        o moduleIdValue = this.params.a("moduleId");
        String env = null;
        if (moduleIdValue != null) {
            moduleId = moduleIdValue.l();
        } else {
            moduleId = null;
        }
        if (moduleId == null) {
            moduleId = "";
        }
        o pathValue = this.params.a("path");
        String path = null;
        if (pathValue != null) {
            path = pathValue.l();
        }
        if (path == null) {
            path = "";
        }
        o envValue = this.params.a("env");
        if (envValue != null) {
            env = envValue.l();
        }
        if (env == null) {
            env = "";
        }
        o versionValue = this.params.a("version");
        String version = null;
        if (versionValue != null) {
            version = versionValue.l();
        }
        if (version == null) {
            version = "";
        }
        // 8128 is the bit mask of the arguments left at their defaults.
        b starter = MiniProgramActivity.Companion.createStarter(MiniProgramActivity.Companion, this.api.getActivity(),
                moduleId, path, env, version, ConnectMode.OFFLINE, null, false, false, false, null, false, false, 8128);
        if (starter != null) {
            starter.b();
        }
        // Custom result code handed back to the calling activity.
        this.api.getActivity().setResult(-999888);
        this.api.getActivity().finish();
        this.callBack.onResult(new BaseResult(Unit.INSTANCE, "success", 0, "成功"));
        return Unit.INSTANCE;
    }
}
