/*
 * Panel action that opens the environment page at the preference-configured base in
 * MiniProgramActivity. It uses the same preference key and default as SwitchEnvAction, but adds no
 * query and ignores the result. Order 10 puts it after NativeLogAction (9).
 */
package app.debug.panel2;

import android.app.Activity;
import android.content.SharedPreferences;

import com.ixmeto.library.activity.MiniProgramActivity;
import com.ixmeto.offlinemodule.ModuleInfo;

import com.ixlelin.stockManager.android.R;
import app.common.PrefsHolder;
import app.common.result.ActivityResult;
import app.connect.ConnectMode;

import io.reactivex.rxjava3.core.Observable;

import org.jetbrains.annotations.NotNull;

public final class SwitchTestEnvAction implements PanelAction {

    @Override
    public int getOrder() {
        return 10;
    }

    @Override
    public int getIconRes() {
        return R.drawable.ic_panel_global;
    }

    @Override
    public String name() {
        return "切换青提环境";
    }

    @Override
    public void run(String moduleName, ModuleInfo moduleInfo, @NotNull Activity activity) {
        SharedPreferences prefs = PrefsHolder.sharedPreferences;
        // String plus char concatenation yields the same key as SwitchEnvAction: "grape_setting" +
        // '.' + "qt_web_url" becomes grape_setting.qt_web_url.
        Object value = prefs.getAll().get("grape_setting" + '.' + "qt_web_url");
        String url = (value == null ? "https://settings.example/grape-setting#/" : value).toString();
        // Only env is appended to the base, with no module or app parameters.
        Observable<ActivityResult> pageResult = MiniProgramActivity.Companion.startForResult(activity,
                url + "env", null,
                null, null, ConnectMode.ONLINE, null, false, true, true, null,
                false, false);
        if (pageResult != null) {
            pageResult.subscribe();
        }
    }

    @Override
    public int compareTo(PanelAction other) {
        return PanelAction.compareOrder(this, other);
    }

}
