/*
 * Panel action that opens a fixed external debug page inside MiniProgramActivity in online mode
 * and subscribes to its result stream without handling any values. Order 8 places it between
 * ApiDocAction (7) and NativeLogAction (9).
 */
package app.debug.panel2;

import android.app.Activity;

import com.ixmeto.library.activity.MiniProgramActivity;
import com.ixmeto.offlinemodule.ModuleInfo;

import com.ixlelin.stockManager.android.R;
import app.common.result.ActivityResult;
import app.connect.ConnectMode;

import io.reactivex.rxjava3.core.Observable;

import org.jetbrains.annotations.NotNull;

public final class X5DebugAction implements PanelAction {

    @Override
    public int getOrder() {
        return 8;
    }

    @Override
    public int getIconRes() {
        return R.drawable.ic_panel_x5debug;
    }

    @Override
    public String name() {
        return "X5调试页";
    }

    @Override
    public void run(String moduleName, ModuleInfo moduleInfo, @NotNull Activity activity) {
        Observable<ActivityResult> x5Debug = MiniProgramActivity.Companion.startForResult(activity,
                "http://debugx5.qq.com",
                null, null, null, ConnectMode.ONLINE, null, false, true, true, null, false,
                false);
        // A null stream from startForResult skips the subscription. The arguments passed to
        // startForResult match those used by ApiDocAction.
        if (x5Debug != null) {
            x5Debug.subscribe();
        }
    }

    @Override
    public int compareTo(PanelAction other) {
        return PanelAction.compareOrder(this, other);
    }

}
