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

    public IsDebugTask(ResultCallback<BaseResult<Map<String, Object>>> resultCallback) {
        super(0);
        this.callBack = resultCallback;
    }

    @Override
    public Object invoke() {
        HashMap hashMap = new HashMap();
        hashMap.put("isDebug", AppEnvDefaults.isDebug());
        this.callBack.onResult(new BaseResult(hashMap, "success", 0, "成功"));
        return Unit.INSTANCE;
    }
}
