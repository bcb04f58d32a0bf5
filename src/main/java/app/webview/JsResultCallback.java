/*
 * Replies to a JS call by running a named global function with the result. onResult builds
 * {code:0, data:result}, evaluates callbackName(json.data), and then deletes window.callbackName
 * in the same script.
 */
package app.webview;

import com.ixmeto.library.container.DSWebView;

import app.callback.ResultCallback;

import org.json.JSONObject;

/**
 * @file JsResultCallback
 * <b>描述</b>：JS接口调用后对JS方法的响应
 */
public final class JsResultCallback implements ResultCallback<Object> {

    public final String callbackName;
    public final DSWebView webView;

    /**
     * 构造方法初始化
     * @param callbackName JS方法名
     * @param webView DSWebView容器
     */
    public JsResultCallback(String callbackName, DSWebView webView) {
        this.callbackName = callbackName;
        this.webView = webView;
    }

    @Override
    public void onResult(Object result) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("code", 0);
            jsonObject.put("data", result);
            // With no callback name nothing is evaluated, although the JSON object is still built.
            if (callbackName != null) {
                String script = String.format("%s(%s.data);", callbackName, jsonObject.toString());
                // The delete follows the call in one script, so the global function is removed
                // right after it runs and a second reply under the same name finds no function.
                script += "delete window." + callbackName;
                webView.evaluateJavascript(script, null);
            }
        } catch (Exception e) {
            // Errors from building the JSON or from evaluation are printed and dropped, so the
            // caller sees no failure.
            e.printStackTrace();
        }
    }
}
