/*
 * Panel action that opens the environment-settings page for the current module in
 * MiniProgramActivity. It finishes the host activity when that page returns result code -999888.
 * The page base comes from shared preferences and falls back to a built-in default. The query
 * carries the app package, the version name and the module name.
 */
package app.debug.panel2;

import android.app.Activity;
import android.content.SharedPreferences;

import com.ixmeto.library.activity.MiniProgramActivity;
import com.ixmeto.offlinemodule.ModuleInfo;

import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.Utils;

import com.ixlelin.stockManager.android.R;
import app.common.AppLogger;
import app.common.PrefsHolder;
import app.common.result.ActivityResult;
import app.connect.ConnectMode;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.functions.Consumer;

import org.jetbrains.annotations.NotNull;

public final class SwitchEnvAction implements PanelAction {

    @Override
    public int getOrder() {
        return 3;
    }

    @Override
    public int getIconRes() {
        return R.drawable.ic_panel_switch;
    }

    @Override
    public String name() {
        return "切换环境";
    }

    @Override
    public void run(String moduleName, ModuleInfo moduleInfo, @NotNull Activity activity) {
        SharedPreferences prefs = PrefsHolder.sharedPreferences;
        // getAll returns the raw stored object, so any stored type is accepted and turned into
        // text with toString. A missing key selects the default base.
        Object value = prefs.getAll().get("grape_setting.qt_web_url");
        String url = (value == null ? "https://settings.example/grape-setting#/" : value).toString();
        // Parameters are concatenated without encoding, so moduleName "demo" gives a query ending
        // in &moduleId=demo, and a null moduleName becomes the text null. AppUtils here is the
        // utilcode class, not app.util.AppUtils.
        Observable<ActivityResult> pageResult = MiniProgramActivity.Companion.startForResult(activity,
                url + "globalEnv?appId=" + Utils.getApp().getPackageName() + "&appVersion=" + AppUtils.getAppVersionName() + "&moduleId=" + moduleName,
                null, null, null, ConnectMode.ONLINE, null, false, true, true, null, false, false);
        if (pageResult != null) {
            pageResult.subscribe((Consumer<ActivityResult>) (activityResult) -> {
                AppLogger.log("hhh---,switch version");
                if (activityResult.resultCode == -999888) {
                    activity.finish();
                }
            });
        }
    }

    @Override
    public int compareTo(PanelAction other) {
        return PanelAction.compareOrder(this, other);
    }

}
