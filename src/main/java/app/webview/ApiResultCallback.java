/*
 * Sends a JsApi result back to the page. onResult converts the value with the web view's wrapData,
 * hands it to DSWebView.invokeCallback under the stored callback id, and then logs the id and the
 * raw result at debug level.
 */
package app.webview;

import com.ixmeto.library.container.DSWebView;

import app.callback.ResultCallback;
import app.common.AppLogger;

/**
 * @file ApiResultCallback
 * <b>描述</b>：用于在JsApi执行结束后进行执行结果回调。
 */
public final class ApiResultCallback implements ResultCallback<Object> {

    public final DSWebView webView;
    public final String callbackId;

    /**
     * 构造方法初始化
     */
    public ApiResultCallback(DSWebView webView, String callbackId) {
        this.webView = webView;
        this.callbackId = callbackId;
    }

    @Override
    public void onResult(Object result) {
        DSWebView.invokeCallback(webView, callbackId, webView.wrapData(result), true);
        AppLogger.debug(AppLogger.tag(this) + " api cb:" + callbackId + "-" + result, null, false);
    }
}
