/*
 * Runs a WebView that carries a two-way JavaScript bridge. Page scripts call native names of the
 * form "component.method" through the "_dsbridge" interface, and native code calls page handlers
 * with callHandler, pairing each reply with a numeric callback id. Native-to-page calls made while
 * a page is loading wait in pendingCalls. Every load or reload resets that queue to an empty list,
 * and the page's dsinit call flushes it and sets it back to null. Names not addressed to "_dsb" go
 * either to a picked JsHandler or, when there is none, to callApi, which finds a public method by
 * reflection and fills its parameters. Loads, reloads and script evaluation all pass through
 * AppUtils.run before they reach the superclass through the static helpers and private super
 * methods.
 */
package com.ixmeto.library.container;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.webkit.JavascriptInterface;

import androidx.annotation.Keep;

import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.ixmeto.library.entity.BaseResult;

import app.annotation.ApiMethod;
import app.callback.ResultCallback;
import app.callback.ReturnValueCallback;
import app.common.JsonUtils;
import app.common.AppLogger;
import app.error.CodeException;
import app.plugin.PluginLifecycle;
import app.webclient.JsMessage;
import app.webclient.ActivityMonitorHub;
import app.webview.ApiResultCallback;
import app.webview.JsInterfaceFactory;
import app.webview.JsResultCallback;
import app.webview.WebCachePathSupplier;
import app.util.AppUtils;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.text.StringsKt;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.ServiceLoader;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("SetJavaScriptEnabled")
public class DSWebView extends WebView {

    public final ServiceLoader<PluginLifecycle> serviceLoader = ServiceLoader.load(PluginLifecycle.class);
    /**
     * Resolved on first access, which happens in the constructor; getInnerJavascriptInterface
     * casts the value, so the factory must produce an InnerJavascriptInterface.
     */
    public final Lazy innerInterface = LazyKt.lazy(new JsInterfaceFactory(this));//接口 方法查询及调用单独封装
    /**
     * Component registry keyed by the part before the first dot of a called name; the constructor
     * registers "_dsb", and destroy empties it so later lookups fail with "component not
     * register".
     */
    public final Map<String, Object> components = new LinkedHashMap<>();
    /**
     * Lazily computed cache path; getAppCacheDirName casts the supplied value to String.
     */
    public final Lazy appCacheDir = LazyKt.lazy(new WebCachePathSupplier(this));
    /**
     * Reply handlers keyed by the callbackId that callHandler assigns; ReturnValueTask looks them
     * up and removes one only when a reply says it is complete, so a handler can receive several
     * values.
     */
    public final Map<Integer, ReturnValueCallback<Object>> callbacks = new LinkedHashMap<>();

    /**
     * Null means the page has run dsinit and messages are dispatched at once; a non-null list
     * means messages are held until flushPending.
     */
    public ArrayList<CallMessage> pendingCalls;
    /**
     * Pre-incremented under the instance lock in callHandler, so the first id is 1 and ids are not
     * reused while the view lives.
     */
    public int callIdCounter;

    public DSWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        WebSettings settings = getSettings();
        settings.setDomStorageEnabled(true);
        settings.setAllowFileAccess(true);//设置可以访问文件
        settings.setAppCacheEnabled(true);//设置是否存储缓存文件
        settings.setDatabaseEnabled(true);
        settings.setDomStorageEnabled(true);// 开启 H5(DOM storage) 本地存储功能
        settings.setJavaScriptEnabled(true);
        // Reading the path here runs the lazy supplier during construction, with a view that is
        // not yet fully set up.
        settings.setAppCachePath(getAppCacheDirName());// 设置H5缓存的路径
        settings.setUseWideViewPort(true);
        settings.setSupportZoom(false);//不支持双指缩放
        settings.setLoadWithOverviewMode(true);//根据内容自适应宽度展示
        settings.setTextZoom(100);
        settings.setMixedContentMode(android.webkit.WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        setVerticalScrollBarEnabled(false);
        setHorizontalScrollBarEnabled(false);
        setScrollBarSize(0);
        setWebContentsDebuggingEnabled(true);//如果不需要使用调试工具，去掉便可
        // Registering "_dsb" lets InnerJavascriptInterface.call route "_dsb.hasNativeMethod",
        // "_dsb.dsinit" and "_dsb.returnValue" to this object.
        components.put("_dsb", new DsBridgeJavascriptObject());
        addJavascriptInterface(getInnerJavascriptInterface(), "_dsbridge");//内置的js调用原生组件的接口
        addJavascriptInterface(true, "XsApi");
    }

    /**
     * The view argument is not read; the result has null data, status "fail" and the given code
     * and message.
     */
    public static final BaseResult failResult(DSWebView view, int code, String msg) {
        return new BaseResult<>(null, "fail", code, msg);
    }

    /**
     * The result is first serialised to a JSON string and then stored as the string "data" of an
     * outer object whose code is 0, so a failure code lives only inside data, e.g.
     * {"code":0,"data":"{...\"code\":-2...}"}.
     */
    public static final String wrapResult(DSWebView view, BaseResult result) {
        Map<String, Object> retMap = new HashMap<>();
        retMap.put("code", 0);
        retMap.put("data", JsonUtils.toJson(result));
        return JsonUtils.toJson(retMap);
    }

    /**
     * 调用 js 回调函数，可选在调用后删除该回调
     */
    public static final void invokeCallback(DSWebView view, String callbackName, String data, boolean deleteAfter) {
        // With no callback name, as when the page sent no "_dscbstub", nothing is evaluated.
        if (callbackName != null) {
            // Quoting turns the name into a JavaScript string literal, so it is used only as a
            // property key of window.
            String quotedName = JSONObject.quote(callbackName);
            // data is pasted in as raw script, so it must be object text with a data field; for
            // name cb1 and data {"code":0,"data":"x"} the script is
            // window["cb1"]({"code":0,"data":"x"}.data); and the callback receives "x".
            String script = String.format("window[%s](%s.data);", quotedName, data);
            // The format already ends with a semicolon, so the delete statement can be appended
            // directly.
            view.evaluateJavascript(deleteAfter ? script + "delete window[" + quotedName + "]" : script, null);
        }
    }

    /**
     * These static helpers let the task classes reach the private super methods, which bypass the
     * queue-resetting overrides.
     */
    public static final void callSuperLoadUrl(DSWebView view, String url) {
        view.superLoadUrl(url);
    }

    public static final void callSuperEvaluateJavascript(DSWebView view, String script, ValueCallback<String> resultCallback) {
        view.superEvaluateJavascript(script, resultCallback);
    }

    public static final void callSuperLoadUrlWithHeaders(DSWebView view, String url, Map<String, String> additionalHttpHeaders) {
        view.superLoadUrlWithHeaders(url, additionalHttpHeaders);
    }

    public static final void callSuperReload(DSWebView view) {
        view.superReload();
    }

    private String getAppCacheDirName() {
        return (String) appCacheDir.getValue();
    }

    private InnerJavascriptInterface getInnerJavascriptInterface() {
        return (InnerJavascriptInterface) innerInterface.getValue();
    }

    /**
     * 将纯数据包装成接口返回的样式
     */
    public final String wrapData(Object data) {
        // Like wrapResult, data is serialised to a JSON string before it is wrapped, so the page
        // must parse "data" a second time.
        Map<String, Object> retMap = new HashMap<>();
        retMap.put("code", 0);
        retMap.put("data", JsonUtils.toJson(data));
        return JsonUtils.toJson(retMap);
    }

    public final void dispatchMessage(CallMessage message) {
        // The page must define window._handleMessageFromNative; the argument is CallMessage's JSON
        // object text.
        evaluateJavascript(String.format("window._handleMessageFromNative(%s)", message.toString()), null);
    }

    public final void callHandler(String method, Object[] args) {
        callHandler(method, args, null);
    }

    /**
     * Synchronized with flushPending and the load and reload resets, so the id, the callback
     * registration and the queue-or-send choice are one step; the callback is stored before
     * dispatch so that a fast reply can find it.
     */
    public final synchronized <T> void callHandler(String method, Object[] args, ReturnValueCallback<T> callback) {
        CallMessage message = new CallMessage(method, ++callIdCounter, args);
        if (callback != null) {
            callbacks.put(message.callbackId, (ReturnValueCallback<Object>) callback);
        }
        if (pendingCalls != null) {
            pendingCalls.add(message);
        } else {
            dispatchMessage(message);
        }
    }

    /**
     * methodName必须是 组件名（可选） + 方法名
     */
    public final String[] splitName(String methodName) {
        String name;
        String component = "";
        int index = methodName.indexOf('.');
        if (index != -1) {
            component = methodName.substring(0, index);
            name = methodName.substring(index + 1);
        } else {
            name = methodName;
        }
        return new String[]{component, name};
    }

    @Override
    public void destroy() {
        // Components and interfaces are removed before super.destroy, and queued messages are
        // dropped without being sent.
        AppLogger.debug(AppLogger.tag(this) + " destroy " + this);
        components.clear();
        removeJavascriptInterface("XsApi");
        removeJavascriptInterface("_dsbridge");
        if (pendingCalls != null) pendingCalls.clear();
        super.destroy();
    }

    @Override
    public void evaluateJavascript(final String script, final ValueCallback<String> callback) {
        // Every evaluation, including dispatchMessage and invokeCallback, goes through
        // AppUtils.run before it reaches the superclass.
        AppUtils.run(new Function0<Unit>() {
            @Override
            public Unit invoke() {
                callSuperEvaluateJavascript(DSWebView.this, script, callback);
                return Unit.INSTANCE;
            }
        });
    }

    public final String getUserAgent() {
        return getSettings().getUserAgentString();
    }

    @Override
    public void loadUrl(String url) {
        // LoadUrlTask resets the pending queue for normal URLs before loading.
        AppUtils.run(new LoadUrlTask(url, this));
    }

    @Override
    public void loadUrl(final String url, final Map<String, String> additionalHttpHeaders) {
        // LoadUrlWithHeadersTask applies the same queue reset before it loads with the extra
        // headers.
        AppUtils.run(new LoadUrlWithHeadersTask(url, this, additionalHttpHeaders));
    }

    @Override
    public void reload() {
        AppUtils.run(new Function0<Unit>() {
            @Override
            public Unit invoke() {
                synchronized (DSWebView.this) {
                    // Queuing starts before the reload, so callHandler calls made until the
                    // reloaded page runs dsinit are held instead of going to a page that is being
                    // torn down.
                    pendingCalls = new ArrayList<>();
                }
                callSuperReload(DSWebView.this);
                return Unit.INSTANCE;
            }
        });
    }

    /**
     * Called from dsinit; sends the held messages in the order callHandler queued them, then
     * switches to direct dispatch by setting the list to null.
     */
    public final synchronized void flushPending() {
        if (pendingCalls != null) {
            for (CallMessage message : pendingCalls) {
                dispatchMessage(message);
            }
        }
        pendingCalls = null;
    }

    /**
     * 按 组件名.方法名 反射调用组件中带 @JavascriptInterface 的方法
     */
    private String callApi(String methodName, String paramStr, String callbackId) {
        AppLogger.log(AppLogger.tag(this) + " api call:" + callbackId + "-" + methodName + "," + paramStr, null, false);
        JsonObject paramsJsonValue = new JsonObject();
        // Empty or null params become an empty JsonObject; text that is not a JSON object fails in
        // getAsJsonObject and is reported as -1 "params parse error".
        if (!TextUtils.isEmpty(paramStr)) {
            try {
                paramsJsonValue = JsonParser.parseString(paramStr).getAsJsonObject();
            } catch (Exception e) {
                e.printStackTrace();
                throw new CodeException(-1, "params parse error");
            }
        }
        String[] names = splitName(StringsKt.trim((CharSequence) methodName).toString());
        String objName = names[0];
        String funcName = names[1];
        Object object = components.get(objName);
        if (object == null) {
            throw new CodeException(-2, "component not register");
        }
        Class<?> cls = object.getClass();
        Method method = null;
        Method[] methods = cls.getMethods();
        // getMethods lists public methods, inherited ones included, and the first one with a
        // matching name is taken, so overloads are not told apart by their parameters.
        for (Method m : methods) {
            if (funcName.equals(m.getName())) {
                method = m;
                break;
            }
        }
        if (method == null) {
            throw new CodeException(-3, "api not found");
        }
        // A method without @JavascriptInterface is reported exactly like a missing one, with -3.
        if (!method.isAnnotationPresent(JavascriptInterface.class)) {
            throw new CodeException(-3, "api not found");
        } else {
            // @ApiMethod marks a synchronous API whose return value goes back wrapped; any other
            // method must answer through its ResultCallback, and "" is returned at once.
            boolean responseData = method.isAnnotationPresent(ApiMethod.class);
            ResultCallback callback = new ApiResultCallback(this, callbackId);
            Class<?>[] parameterTypes = method.getParameterTypes();
            Object[] parameters = new Object[parameterTypes.length];
            int index = 0;
            // Arguments are matched only by exact type: JsonObject gets the params, ResultCallback
            // gets the callback and anything else gets null, so a primitive parameter makes invoke
            // fail and the call ends as -1.
            for (Class<?> clazz : parameterTypes) {
                if (JsonObject.class.equals(clazz)) {
                    parameters[index++] = paramsJsonValue;
                } else if (ResultCallback.class.equals(clazz)) {
                    parameters[index++] = callback;
                } else {
                    parameters[index++] = null;
                }
            }
            method.setAccessible(true);
            Throwable exception = null;
            try {
                if (responseData) {
                    Object invokeRet = method.invoke(object, parameters);
                    return wrapData(invokeRet);
                } else {
                    method.invoke(object, parameters);
                }
            } catch (Throwable throwable) {
                exception = throwable;
            }
            if (exception != null) {
                exception.printStackTrace();
                throw new CodeException(-1, "error");
            }
            return "";
        }
    }

    /**
     * Built-in bridge component; its methods are reached as "_dsb.<name>" through
     * InnerJavascriptInterface.call, which passes the page's "data" value as args.
     */
    public final class DsBridgeJavascriptObject {

        @Keep
        @JavascriptInterface
        public final boolean hasNativeMethod(Object args) throws JSONException {
            // The page must send an object with "name" and "type"; any other value fails this cast
            // or getString.
            JSONObject jsonObject = (JSONObject) args;
            //methodName的组件名只是为了便于组件方法的查找，最终调用会自动丢弃组件名
            String methodName = StringsKt.trim((CharSequence) jsonObject.getString("name")).toString();
            String type = StringsKt.trim((CharSequence) jsonObject.getString("type")).toString();
            String[] names = splitName(methodName);
            String objName = names[0];
            String funcName = names[1];
            Object object = components.get(objName);
            if (object != null) {
                Method method = null;
                Method[] methods = object.getClass().getMethods();
                for (Method m : methods) {
                    if (funcName.equals(m.getName())) {
                        method = m;
                        break;
                    }
                }
                // Types are matched against @ApiMethod: "all" accepts any @JavascriptInterface
                // method, "syn" needs @ApiMethod and "asyn" needs its absence; e.g. an annotated
                // method without @ApiMethod asked with "syn" gives false.
                boolean valid = method != null && method.isAnnotationPresent(ApiMethod.class);
                if (method != null && method.isAnnotationPresent(JavascriptInterface.class)
                        && ("all".equals(type) || !valid && "asyn".equals(type) || valid && "syn".equals(type))) {
                    return true;
                }
            }
            return false;
        }

        @Keep
        @JavascriptInterface
        public final void dsinit(Object args) {
            // The page calls this once its bridge script is ready; that is what releases messages
            // queued since the last load.
            flushPending();
        }

        @Keep
        @JavascriptInterface
        public final void returnValue(Object args) {
            // The reply is handled in ReturnValueTask through AppUtils.run rather than on the
            // bridge call's own thread.
            AppUtils.run(new ReturnValueTask(args, DSWebView.this));
        }

    }

    /**
     * One native-to-page call; data holds the arguments as JSON array text, so toString puts it in
     * as a string, e.g. {"method":"m","callbackId":1,"data":"[1,\"a\"]"}.
     */
    public static final class CallMessage {

        public String method;
        public int callbackId;
        public String data;

        public CallMessage(String method, int callbackId, Object[] paramArray) {
            this.method = method;
            this.callbackId = callbackId;
            if (paramArray == null) {
                paramArray = new Object[0];
            }
            // Null or empty arguments both serialise to "[]".
            List<Object> list = paramArray.length > 0 ? Arrays.asList(paramArray) : Collections.emptyList();
            this.data = new JSONArray(list).toString();
        }

        @Override
        public String toString() {
            JSONObject json = new JSONObject();
            try {
                json.put("method", method);
                json.put("callbackId", callbackId);
                json.put("data", data);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return json.toString();
        }
    }

    /**
     * Exposed to the page as "_dsbridge"; call returns a string synchronously, while async results
     * go back through callbacks.
     */
    public final class InnerJavascriptInterface {

        @Keep
        @JavascriptInterface
        public final String call(String methodName, String argStr) {
            // The "_dsb" test ignores case but the component lookup below does not, so "_DSB.x"
            // passes here, finds no component and returns code -1.
            if ("_dsb".equalsIgnoreCase(splitName(StringsKt.trim((CharSequence) methodName).toString())[0])) {/* 调用组件接口 */
                String[] name = splitName(StringsKt.trim((CharSequence) methodName).toString());
                String objName = name[0];
                String funcName = name[1];
                Object component = components.get(objName);
                // The reply starts at code -1; only a synchronous call that returns normally sets
                // it to 0.
                JSONObject ret = new JSONObject();
                try {
                    ret.put("code", -1);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (component != null) {
                    String callbackStub = null;
                    Object data = null;
                    try {
                        // argStr must be a JSON object; unparsable input ends the call with the -1
                        // reply.
                        JSONObject arg = new JSONObject(argStr);
                        if (arg.has("_dscbstub")) {
                            callbackStub = arg.getString("_dscbstub");
                        }
                        if (arg.has("data")) {
                            data = arg.get("data");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        return ret.toString();
                    }
                    Method method = null;
                    boolean isAsync = false;
                    Class<?> cls = component.getClass();
                    // The two-argument signature (Object, ResultCallback) is preferred and marks
                    // the call as async; only if it is absent is the one-argument form tried.
                    try {
                        method = cls.getMethod(funcName, Object.class, ResultCallback.class);
                        isAsync = true;
                    } catch (Exception e) {
                    }
                    if (method == null) {
                        try {
                            method = cls.getMethod(funcName, Object.class);
                        } catch (Exception e) {
                        }
                    }
                    if (method != null && method.getAnnotation(JavascriptInterface.class) != null) {
                        method.setAccessible(true);
                        try {
                            // An async call returns -1 at once, and its real result reaches the
                            // page later through JsResultCallback under the "_dscbstub" name.
                            if (!isAsync) {
                                Object returnValue = method.invoke(component, data);
                                ret.put("code", 0);
                                ret.put("data", returnValue);
                            } else {
                                method.invoke(component, data, new JsResultCallback(callbackStub, DSWebView.this));
                            }
                        } catch (Exception e) {
                            // Failures are printed only; because code 0 is written after invoke, a
                            // failed call still returns -1.
                            e.printStackTrace();
                        }
                    }
                }
                return ret.toString();
            }
            // Names not addressed to "_dsb" go to a JsHandler from ActivityMonitorHub when one is
            // picked, and otherwise to callApi.
            JsMessage jsMessage = new JsMessage(StringsKt.trim((CharSequence) methodName).toString(), argStr);
            ActivityMonitorHub.JsHandler handler = ActivityMonitorHub.Companion.getInstance().pickJsHandler();
            if (handler == null) {
                Throwable error = null;
                String callbackStub = null;
                String result = null;
                try {
                    JSONObject arg = new JSONObject(argStr);
                    // A missing stub stays null, so no error callback is run; optString also turns
                    // an object "data" into its text, which callApi parses.
                    callbackStub = arg.optString("_dscbstub", null);
                    String json = arg.optString("data");
                    result = DSWebView.this.callApi(methodName, json, callbackStub);
                } catch (Throwable thrown) {
                    error = thrown;
                }
                // On failure the wrapped error goes to the page callback, which is then deleted,
                // and is also returned synchronously.
                if (error != null) {
                    BaseResult ret = error instanceof CodeException
                            ? failResult(DSWebView.this, ((CodeException) error).code, ((CodeException) error).message)
                            : failResult(DSWebView.this, -1, "失败");
                    result = wrapResult(DSWebView.this, ret);
                    invokeCallback(DSWebView.this, callbackStub, result, true);
                }
                return result;
            }
            handler = ActivityMonitorHub.Companion.getInstance().pickJsHandler();
            if (handler != null) {
                // The handler receives the message, this view and an empty ResponseCallback, and
                // the caller gets "" back synchronously.
                handler.handle(jsMessage, DSWebView.this, new ActivityMonitorHub.ResponseCallback() {
                });
            }
            return "";
        }
    }

    /**
     * These private methods reach the superclass directly and skip the queue resets and
     * AppUtils.run wrapping in the overrides above.
     */
    private void superLoadUrl(String url) {
        super.loadUrl(url);
    }

    private void superEvaluateJavascript(String script, ValueCallback<String> resultCallback) {
        super.evaluateJavascript(script, resultCallback);
    }

    private void superLoadUrlWithHeaders(String url, Map<String, String> additionalHttpHeaders) {
        super.loadUrl(url, additionalHttpHeaders);
    }

    private void superReload() {
        super.reload();
    }

}
