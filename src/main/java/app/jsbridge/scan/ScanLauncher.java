/*
 * A zero-argument Kotlin function object that, when invoked, opens XsScanActivity on the plugin's
 * activity with request code 6. It uses options built from the stored flags, with autoFocus and
 * beepOnScan fixed to true. The scanner's reply goes through onScanResult, which turns the
 * returned Intent into a map holding one "result" entry and reports it to the JavaScript callback.
 */
package app.jsbridge.scan;

import android.content.Intent;

import com.ixmeto.library.entity.BaseResult;
import com.ixmeto.scan.api.XsScanActivity;

import app.callback.ResultCallback;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

import java.util.HashMap;
import java.util.Map;

public final class ScanLauncher extends Lambda implements Function0 {
    public final ScanApi plugin;
    public final boolean flashLight;
    public final boolean photoAlbum;
    public final ResultCallback<BaseResult<Map<String, Object>>> callBack;

    @Override
    public Object invoke() {
        ResultCallback<BaseResult<Map<String, Object>>> resultCallback = callBack;
        /**
         * 扫描回调
         */
        app.common.result.ResultCallback scanCallback = (requestCode, resultCode, result) -> onScanResult(resultCallback, requestCode, resultCode, result);
        XsScanActivity.launchForResult(plugin.getActivity(), 6, new ScanOptions(flashLight, photoAlbum, true, true), scanCallback);
        return Unit.INSTANCE;
    }

    /**
     * A null Intent and a missing key_scan_result extra both become an empty string, so this path
     * always reports success with code 0. For example, a null Intent yields {result: ""}.
     */
    public static final void onScanResult(ResultCallback<BaseResult<Map<String, Object>>> resultCallback, int requestCode, int resultCode, Intent result) {
        String resultText;
        if (result != null) {
            resultText = result.getStringExtra("key_scan_result");
            resultText = resultText != null ? resultText : "";
        } else {
            resultText = "";
        }

        Map resultMap = new HashMap();
        resultMap.put("result", resultText);

        resultCallback.onResult(new BaseResult(resultMap, "success", 0, "成功"));
    }

    public ScanLauncher(ScanApi plugin,
                 boolean flashLight,
                 boolean photoAlbum,
                 ResultCallback<BaseResult<Map<String, Object>>> resultCallback) {
        // super(0) declares an arity of zero to Kotlin's Lambda base, which matches Function0.
        super(0);
        this.plugin = plugin;
        this.flashLight = flashLight;
        this.photoAlbum = photoAlbum;
        this.callBack = resultCallback;
    }
}
