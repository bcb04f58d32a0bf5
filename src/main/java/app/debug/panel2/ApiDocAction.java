package app.debug.panel2;

import android.app.Activity;

import com.ixmeto.library.activity.MiniProgramActivity;
import com.ixmeto.offlinemodule.ModuleInfo;

import app.res.DrawableIds;
import app.connect.ConnectMode;

import g.a.a.a.b;

import org.jetbrains.annotations.NotNull;

public final class ApiDocAction implements PanelAction {

    @Override
    public int getOrder() {
        return 7;
    }

    @Override
    public int getIconRes() {
        return DrawableIds.ic_panel_api;
    }

    @Override
    public String name() {
        return "API文档";
    }

    @Override
    public void run(String moduleName, ModuleInfo moduleInfo, @NotNull Activity context) {
        // 7388 is the bitmask of the arguments left at their default values
        b apiDoc = MiniProgramActivity.Companion.startForResult$default(MiniProgramActivity.Companion, context,
                "https://docs.example/uat/vue_api_demo",
                null, null, null, ConnectMode.ONLINE, null, false, true, true, null, false,
                false, 7388);
        // The launcher may return null. In that case nothing more happens here.
        if (apiDoc != null) {
            apiDoc.b();
        }
    }

    @Override
    public int compareTo(PanelAction other) {
        // Uses the same comparison helper as the other actions, so ordering stays consistent.
        return f.g.a.a.p1.b.a(this, other);
    }

}
