/*
 * Handles JavaScript calls from the mini-program web view as native actions, under the plugin name
 * "XSMiniProgramApi". Every exposed method wraps its work in a Function0 task and hands it to
 * AppUtils.run. Some tasks are local classes that capture params and callBack; others are separate
 * classes given this plugin so they can reach getWebView() and getActivity(). Tasks answer through
 * the callback, normally with code 0 and "success"; only getModuleInfo reports a failure code.
 * Tasks that leave the screen or the process differ in whether they answer before or after doing
 * so.
 */
package miniprogram.api;

import android.webkit.JavascriptInterface;

import app.activity2.ActivityComponent;
import app.callback.ResultCallback;
import app.common.JsonUtils;
import app.connect.ConnectMode;
import app.plugin.BasePlugin;
import app.util.AppUtils;
import app.webview.BaseWebView;

import com.ixmeto.library.activity.MiniProgramActivity;
import com.ixmeto.library.entity.BaseResult;
import com.ixmeto.offlinemodule.LoadMode;
import com.ixmeto.offlinemodule.ModuleContext;
import com.ixmeto.offlinemodule.internal.data.model.MppManifest;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import io.reactivex.rxjava3.core.Observable;

import java.util.Map;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import org.json.JSONObject;

public final class MiniProgramApi extends BasePlugin {
    @Override
    public String getPluginName() {
        return "XSMiniProgramApi";
    }

    /**
     * Asks the web view's ModuleContext to load the module named in its offline config, then
     * reports success. Without a ModuleContext nothing is loaded, but success is still reported.
     */
    @JavascriptInterface
    public final void checkUpdate(JsonObject params, final ResultCallback<BaseResult<Unit>> callBack) {
        final class CheckUpdateTask extends Lambda implements Function0 {
            CheckUpdateTask() {
                super(0);
            }

            @Override
            public Object invoke() {
                // The web view is looked up when the task runs, not when checkUpdate is called.
                BaseWebView webView = MiniProgramApi.this.getWebView();
                ModuleContext context = webView.getModuleContext();
                if (context != null) {
                    context.load(webView.getOfflineConfig().module);
                }
                callBack.onResult(new BaseResult(Unit.INSTANCE, "success", 0, "成功"));
                return Unit.INSTANCE;
            }
        }
        // A new task object is built for each call and captures that call's callBack.
        AppUtils.run(new CheckUpdateTask());
    }

    /**
     * EnableDebugTask syncs the global debug flag with the "enable" value in params, which
     * defaults to false.
     */
    @JavascriptInterface
    public final void enableDebug(JsonObject params, final ResultCallback<BaseResult<Unit>> callBack) {
        AppUtils.run(new EnableDebugTask(params, callBack));
    }

    /**
     * Unlike exitMiniProgram, this ends the whole app, and ExitAppTask replies before exiting.
     */
    @JavascriptInterface
    public final void exitApp(JsonObject params, final ResultCallback<BaseResult<Unit>> callBack) {
        AppUtils.run(new ExitAppTask(callBack));
    }

    /**
     * Finishes only the hosting activity and then reports success, so the reply is sent after
     * finish() has been requested.
     */
    @JavascriptInterface
    public final void exitMiniProgram(JsonObject params, final ResultCallback<BaseResult<Unit>> callBack) {
        final class ExitMiniProgramTask extends Lambda implements Function0 {
            ExitMiniProgramTask() {
                super(0);
            }

            @Override
            public Object invoke() {
                MiniProgramApi.this.getActivity().finish();
                callBack.onResult(new BaseResult(Unit.INSTANCE, "success", 0, "成功"));
                return Unit.INSTANCE;
            }
        }
        AppUtils.run(new ExitMiniProgramTask());
    }

    /**
     * Returns the web view's current MppManifest as a map, or "fail" with code -1 when no manifest
     * is available.
     */
    @JavascriptInterface
    public final void getModuleInfo(JsonObject params, final ResultCallback<BaseResult<Map<String, Object>>> callBack) {
        final class GetModuleInfoTask extends Lambda implements Function0 {
            GetModuleInfoTask() {
                super(0);
            }

            @Override
            public Object invoke() {
                try {
                    MppManifest moduleInfo = MiniProgramApi.this.getWebView().getModuleInfo();
                    if (moduleInfo != null) {
                        // Goes through JSON text so the manifest's fields become a plain Map:
                        // toJson gives the string, JSONObject parses it, and JsonUtils.toMap
                        // converts it.
                        String json = JsonUtils.toJson(moduleInfo);
                        Map map = JsonUtils.toMap(new JSONObject(json));
                        callBack.onResult(new BaseResult(map, "success", 0, "成功"));
                    } else {
                        // The message says the offline package info is null, and code -1 sets this
                        // case apart from the 0 used for success.
                        callBack.onResult(new BaseResult(null, "fail", -1, "当前离线包 info 为 null"));
                    }
                    return Unit.INSTANCE;
                } catch (Throwable thrown) {
                    // A conversion error leaves invoke without calling the callback, so the
                    // JavaScript side gets no reply for that call.
                    throw rethrow(thrown);
                }
            }

            // Passes any exception on without declaring it.
            private <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
                throw (T) thrown;
            }
        }
        AppUtils.run(new GetModuleInfoTask());
    }

    /**
     * IsDebugTask answers with a map holding the single key "isDebug".
     */
    @JavascriptInterface
    public final void isDebug(JsonObject params, final ResultCallback<BaseResult<Map<String, Object>>> callBack) {
        AppUtils.run(new IsDebugTask(callBack));
    }

    /**
     * NavigateBackEnableTask sets the page controller's enabled flag, and "enable" defaults to
     * true.
     */
    @JavascriptInterface
    public final void navigateBackEnable(JsonObject params, final ResultCallback<BaseResult<Unit>> callBack) {
        AppUtils.run(new NavigateBackEnableTask(params, this, callBack));
    }

    /**
     * Opens another mini program and keeps this activity open; NavigateToMiniProgramTask applies
     * the parameter defaults.
     */
    @JavascriptInterface
    public final void navigateToMiniProgram(JsonObject params, final ResultCallback<BaseResult<Unit>> callBack) {
        AppUtils.run(new NavigateToMiniProgramTask(params, this, callBack));
    }

    /**
     * RebootAppTask relaunches the whole app after replying.
     */
    @JavascriptInterface
    public final void rebootApp(JsonObject params, final ResultCallback<BaseResult<Unit>> callBack) {
        AppUtils.run(new RebootAppTask(callBack));
    }

    /**
     * Reloads through the web view's page controller; if there is no controller, it only reports
     * success.
     */
    @JavascriptInterface
    public final void rebootMiniProgram(JsonObject params, final ResultCallback<BaseResult<Unit>> callBack) {
        final class RebootMiniProgramTask extends Lambda implements Function0 {
            RebootMiniProgramTask() {
                super(0);
            }

            @Override
            public Object invoke() {
                ActivityComponent pageController = MiniProgramApi.this.getWebView().getPageController();
                if (pageController != null) {
                    pageController.reload();
                }
                callBack.onResult(new BaseResult(Unit.INSTANCE, "success", 0, "成功"));
                return Unit.INSTANCE;
            }
        }
        AppUtils.run(new RebootMiniProgramTask());
    }

    /**
     * Replaces this mini program with another. The current activity is finished first, then a new
     * MiniProgramActivity is started from the same activity reference.
     */
    @JavascriptInterface
    public final void redirectToMiniProgram(final JsonObject params, final ResultCallback<BaseResult<Unit>> callBack) {
        final class RedirectToMiniProgramTask extends Lambda implements Function0 {
            RedirectToMiniProgramTask() {
                super(0);
            }

            @Override
            public Object invoke() {
                // finish() runs before any parameter is read. A parameter that throws below
                // therefore leaves this screen closed with no new one started.
                MiniProgramApi.this.getActivity().finish();
                String moduleId;
                boolean showLoading;
                boolean showToolBar;
                String path;
                String env;
                // Parsing matches NavigateToMiniProgramTask: absent strings become "" and absent
                // flags become false.
                JsonElement moduleIdValue = params.get("moduleId");
                String version = null;
                if (moduleIdValue != null) {
                    moduleId = moduleIdValue.getAsString();
                } else {
                    moduleId = null;
                }
                if (moduleId == null) {
                    moduleId = "";
                }
                JsonElement pathValue = params.get("path");
                if (pathValue != null) {
                    path = pathValue.getAsString();
                } else {
                    path = null;
                }
                if (path == null) {
                    path = "";
                }
                JsonElement envValue = params.get("env");
                if (envValue != null) {
                    env = envValue.getAsString();
                } else {
                    env = null;
                }
                if (env == null) {
                    env = "";
                }
                JsonElement versionValue = params.get("version");
                if (versionValue != null) {
                    version = versionValue.getAsString();
                }
                if (version == null) {
                    version = "";
                }
                JsonElement showLoadingValue = params.get("showLoading");
                if (showLoadingValue != null) {
                    showLoading = showLoadingValue.getAsBoolean();
                } else {
                    showLoading = false;
                }
                JsonElement showToolBarValue = params.get("showToolBar");
                if (showToolBarValue != null) {
                    showToolBar = showToolBarValue.getAsBoolean();
                } else {
                    showToolBar = false;
                }
                JsonElement modeValue = params.get("mode");
                String modeName = modeValue != null ? modeValue.getAsString() : null;
                // A missing "mode" gives OFFLINE, but an unrecognised value such as lower-case
                // "online" gives AUTO.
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
                JsonElement loadTypeValue = params.get("offlineLoadType");
                String loadTypeName = loadTypeValue != null ? loadTypeValue.getAsString() : null;
                if (loadTypeName == null) {
                    loadTypeName = "remote";
                }
                // Any value other than "local" keeps REMOTE_FIRST.
                LoadMode loadMode = LoadMode.REMOTE_FIRST;
                if (Intrinsics.areEqual(loadTypeName, "remote")) {
                    loadMode = LoadMode.REMOTE_FIRST;
                } else if (Intrinsics.areEqual(loadTypeName, "local")) {
                    loadMode = LoadMode.LOCAL_FIRST;
                }
                JsonElement orientationValue = params.get("orientation");
                String orientation = null;
                if (orientationValue != null) {
                    orientation = orientationValue.getAsString();
                }
                if (orientation == null) {
                    orientation = "";
                }
                Observable<?> starter = MiniProgramActivity.Companion.startForResult(
                        MiniProgramApi.this.getActivity(), moduleId, path, env, version, connectMode, loadMode, false,
                        showToolBar, showLoading, orientation, false, false);
                // Subscribed with no observer, so whatever it emits is ignored and success is
                // reported at once.
                if (starter != null) {
                    starter.subscribe();
                }
                callBack.onResult(new BaseResult(Unit.INSTANCE, "success", 0, "成功"));
                return Unit.INSTANCE;
            }
        }
        AppUtils.run(new RedirectToMiniProgramTask());
    }

    /**
     * Starts the module again with the given env, then closes this activity with RESULT_CLOSE.
     */
    @JavascriptInterface
    public final void switchMiniProgramEnv(JsonObject params, final ResultCallback<BaseResult<Unit>> callBack) {
        AppUtils.run(new SwitchMiniProgramEnvTask(params, this, callBack));
    }
}
