package miniprogram.api;

import app.res.AppEnvDefaults;
import app.callback.ResultCallback;

import com.ixmeto.library.entity.BaseResult;

import f.d.e.o;
import f.d.e.r;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class EnableDebugTask extends Lambda implements Function0 {

    public final r params;

    public final ResultCallback<BaseResult<Unit>> callBack;

    public EnableDebugTask(r params, ResultCallback<BaseResult<Unit>> resultCallback) {
        super(0);
        this.params = params;
        this.callBack = resultCallback;
    }

    @Override
    public Object invoke() {
        boolean z = false;
        o enableValue = this.params.a("enable");
        if (enableValue != null) {
            z = enableValue.b();
        }
        if (z != AppEnvDefaults.AppHolder.isDebugEnabled()) {
            AppEnvDefaults.AppHolder.setDebugEnabled(z, false);
        }
        this.callBack.onResult(new BaseResult(Unit.INSTANCE, "success", 0, "成功"));
        return Unit.INSTANCE;
    }
}
