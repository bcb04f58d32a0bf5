/*
 * Mini-program plugin named "XSToolBarApi" that lets script calls show or hide the web view's top
 * toolbar. showToolBar passes a ShowToolbarAction to AppUtils.run. That action checks the host
 * activity and reads show, title, backgroundColor and titleColor, falling back to defaults. It
 * then updates the XsWebView toolbar and the status-bar font and reports one result to the
 * callback. Outside a MiniProgramActivity it reports a failure with code -1 and changes nothing.
 */
package app.toolbar;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.webkit.JavascriptInterface;

import app.callback.ResultCallback;
import app.plugin.BasePlugin;
import app.webview.XsWebView;

import com.ixmeto.library.activity.MiniProgramActivity;
import com.ixmeto.library.entity.BaseResult;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.gyf.immersionbar.ImmersionBar;

import app.util.AppUtils;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

/**
 * 小程序API--ToolBar
 * 目标：隐藏和显示顶部工具条
 * <p>
 * {
 * "plugin": "XSToolBarApi",//插件名称
 * "type": "showToolBar",//方法名称
 * "params": { //接口参数
 * "backgroundColor": "#000000",//工具条背景色
 * "title": "",//工具条标题
 * "show": true,//是否显示工具条
 * "titleColor": "#000000",//工具条标题颜色
 * }
 * }
 */

public final class ToolBarApi extends BasePlugin {

    @Override
    public String getPluginName() {
        return "XSToolBarApi";
    }

    /**
     * Both arguments must be non-null. Every key inside params is optional, and the callback's
     * result is delivered from the action, not from this call.
     */
    @JavascriptInterface
    public final void showToolBar(JsonObject params, ResultCallback<BaseResult<Unit>> callBack) {
        Intrinsics.checkNotNullParameter(params, "params");
        Intrinsics.checkNotNullParameter(callBack, "callBack");

        // All the work, including every call to callBack, happens inside ShowToolbarAction, which
        // is handed to AppUtils.run.
        AppUtils.run(new ShowToolbarAction(this, params, callBack));
    }

    /**
     * 按参数显示或隐藏工具条，并设置标题和颜色
     */
    private static final class ShowToolbarAction extends Lambda implements Function0 {
        private final ToolBarApi plugin;
        private final JsonObject params;
        private final ResultCallback<BaseResult<Unit>> callBack;

        ShowToolbarAction(ToolBarApi plugin, JsonObject params, ResultCallback<BaseResult<Unit>> callBack) {
            super(0);
            this.plugin = plugin;
            this.params = params;
            this.callBack = callBack;
        }

        @Override
        public Object invoke() {
            // Failure path: the result has null data, status "fail", code -1 and a message, and
            // the toolbar is left untouched.
            if (!(plugin.getActivity() instanceof MiniProgramActivity)) {
                callBack.onResult(new BaseResult<>(null, "fail", -1,
                        "\u8c03\u7528\u5931\u8d25\uff0c\u5f53\u524d\u4e0d\u662f\u5c0f\u7a0b\u5e8f\u5bb9\u5668"));
            } else {
                // Defaults for absent keys: show is true, title is "", backgroundColor is
                // "#FFFFFF", and titleColor is "" so that the background decides the color later.
                JsonElement showValue = params.get("show");
                boolean show;
                if (showValue != null) {
                    show = showValue.getAsBoolean();
                } else {
                    show = true;
                }
                JsonElement titleValue = params.get("title");
                String title;
                if (titleValue != null) {
                    title = titleValue.getAsString();
                } else {
                    title = null;
                }
                if (title == null) {
                    title = "";
                }
                JsonElement backgroundValue = params.get("backgroundColor");
                String bgColor;
                if (backgroundValue != null) {
                    bgColor = backgroundValue.getAsString();
                } else {
                    bgColor = null;
                }
                if (bgColor == null) {
                    bgColor = "#FFFFFF";
                }
                JsonElement titleColorValue = params.get("titleColor");
                String titleColor;
                if (titleColorValue != null) {
                    titleColor = titleColorValue.getAsString();
                } else {
                    titleColor = null;
                }
                if (titleColor == null) {
                    titleColor = "";
                }
                // The show flag is stored on the web view before either branch runs.
                plugin.getWebView().setShowToolbar(show);
                // Hiding only sets the toolbar to GONE and reports success. The title and colors
                // sent in params are ignored on this path.
                if (!show) {
                    plugin.getWebView().getXsToolbar().setVisibility(View.GONE);
                    callBack.onResult(new BaseResult<>(Unit.INSTANCE, "success", 0, "\u6210\u529f"));
                } else {
                    plugin.getWebView().displayToolbar();
                    XsWebView webView = plugin.getWebView();
                    webView.getXsToolbar().setToolbarColor(bgColor);
                    // isLightColor decides both the status-bar font and the fallback title color.
                    // If it returns true for the default "#FFFFFF", a request with no colors gets
                    // dark status-bar text and a "#000000" title.
                    if (webView.getXsToolbar().isLightColor(bgColor)) {
                        // 浅色背景：深色状态栏字体，默认黑色标题
                        if (TextUtils.isEmpty(titleColor)) {
                            titleColor = "#000000";
                        }
                        // findActivity may return null; the status bar is then left as it is,
                        // while the toolbar is still updated.
                        Activity activity = webView.findActivity();
                        if (activity != null) {
                            ImmersionBar immersionBar = ImmersionBar.with(activity, false);
                            immersionBar.statusBarDarkFont(true, 0.2F);
                            immersionBar.init();
                        }
                    } else {
                        // 深色背景：浅色状态栏字体，默认白色标题
                        if (TextUtils.isEmpty(titleColor)) {
                            titleColor = "#FFFFFF";
                        }
                        Activity activity = webView.findActivity();
                        if (activity != null) {
                            ImmersionBar immersionBar = ImmersionBar.with(activity, false);
                            immersionBar.statusBarDarkFont(false, 0.2F);
                            immersionBar.init();
                        }
                    }
                    // An explicit titleColor is applied as sent in both branches; only an empty
                    // one is replaced by the black or white default.
                    webView.getXsToolbar().setTitleColor(titleColor);
                    plugin.getWebView().setToolbarTitle(title);
                    // A success result carries Unit, status "success" and code 0, the same as the
                    // hide path.
                    callBack.onResult(new BaseResult<>(Unit.INSTANCE, "success", 0, "\u6210\u529f"));
                }
            }
            return Unit.INSTANCE;
        }
    }
}
