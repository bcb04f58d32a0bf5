/*
 * Panel action that finishes the activity it is run in, ignoring both the module name and the
 * module info; order 5 sorts it after ReloadAction (4) and before ApiDocAction (7).
 */
package app.debug.panel2;

import android.app.Activity;

import com.ixmeto.offlinemodule.ModuleInfo;

import com.ixlelin.stockManager.android.R;

import org.jetbrains.annotations.NotNull;

public final class CloseAction implements PanelAction {

    @Override
    public int getOrder() {
        return 5;
    }

    @Override
    public int getIconRes() {
        return R.drawable.ic_panel_close;
    }

    @Override
    public String name() {
        return "关闭";
    }

    @Override
    public void run(String moduleName, ModuleInfo moduleInfo, @NotNull Activity context) {
        context.finish();
    }

    @Override
    public int compareTo(PanelAction other) {
        return PanelAction.compareOrder(this, other);
    }

}
