package app.debug.panel2;

import android.app.Activity;
import android.content.SharedPreferences;

import com.ixmeto.library.activity.MiniProgramActivity;
import com.ixmeto.offlinemodule.ModuleInfo;

import e.z.t;

import app.res.DrawableIds;
import app.common.Logger2;
import app.common.PrefsHolder;
import app.common.result.ActivityResult;
import app.connect.ConnectMode;

import g.a.a.a.b;

import org.jetbrains.annotations.NotNull;

public final class SwitchEnvAction implements PanelAction {

    @Override
    public int getOrder() {
        return 3;
    }

    @Override
    public int getIconRes() {
        return DrawableIds.ic_panel_switch;
    }

    @Override
    public String name() {
        return "切换环境";
    }

    @Override
    public void run(String moduleName, ModuleInfo moduleInfo, @NotNull Activity activity) {
        SharedPreferences prefs = PrefsHolder.sharedPreferences;
        // Same key as SwitchTestEnvAction. A stored value of any type is turned into a string.
        Object value = prefs.getAll().get("grape_setting.qt_web_url");
        String url = (value == null ? "https://settings.example/grape-setting#/" : value).toString();
        b pwa = MiniProgramActivity.Companion.startForResult$default(
                MiniProgramActivity.Companion,
                activity,
                url + "globalEnv?appId=" + t.b().getPackageName() + "&appVersion=" + t.d() + "&moduleId=" + moduleName,
                null, null, null, ConnectMode.ONLINE, null, false, true, true, null, false, false, 7388);
        if (pwa != null) {
            pwa.a((g.a.a.d.b<ActivityResult>) (activityResult) -> {
                Logger2.log$default("hhh---,switch version", null, false, 6);
                // Result code -999888 from the settings page also closes the calling activity,
                // matching InfoAction.
                if (activityResult.resultCode == -999888) {
                    activity.finish();
                }
            });
        }
    }

    @Override
    public int compareTo(PanelAction other) {
        return f.g.a.a.p1.b.a(this, other);
    }

}
