/*
 * Panel action that opens a fixed API documentation page inside MiniProgramActivity in online mode
 * through startForResult. It then subscribes to the returned result stream without handling any of
 * its values. Its order of 7 places it between CloseAction (5) and X5DebugAction (8) when actions
 * are sorted with compareOrder.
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

public final class ApiDocAction implements PanelAction {

    @Override
    public int getOrder() {
        return 7;
    }

    @Override
    public int getIconRes() {
        return R.drawable.ic_panel_api;
    }

    @Override
    public String name() {
        return "API文档";
    }

    @Override
    public void run(String moduleName, ModuleInfo moduleInfo, @NotNull Activity context) {
        // null and false stand for the arguments left at their default values
        Observable<ActivityResult> apiDoc = MiniProgramActivity.Companion.startForResult(context,
                "https://docs.example/uat/vue_api_demo",
                null, null, null, ConnectMode.ONLINE, null, false, true, true, null, false,
                false);
        // startForResult can hand back null here, so the subscription is made only when a stream
        // was returned and is skipped otherwise.
        if (apiDoc != null) {
            apiDoc.subscribe();
        }
    }

    @Override
    public int compareTo(PanelAction other) {
        return PanelAction.compareOrder(this, other);
    }

}
