/*
 * Panel action that turns debug mode off: it shows a toast confirming the change and then writes
 * the disabled flag through AppEnvDefaults. Its order of 99999 sorts it after every other action
 * in this package, so it always comes last.
 */
package app.debug.panel2;

import android.app.Activity;

import com.ixmeto.offlinemodule.ModuleInfo;

import app.res.AppEnvDefaults;
import com.ixlelin.stockManager.android.R;
import app.common.DebugToast;

import app.util.AppUtils;

import org.jetbrains.annotations.NotNull;

public final class DisableDebugAction implements PanelAction {

    @Override
    public int getOrder() {
        return 99999;
    }

    @Override
    public int getIconRes() {
        return R.drawable.ic_panel_close_debug;
    }

    @Override
    public String name() {
        return "关闭调试";
    }

    @Override
    public void run(String moduleName, ModuleInfo moduleInfo, @NotNull Activity activity) {
        AppUtils.run(new DebugToast(activity, "已关闭调试模式"));
        AppEnvDefaults.INSTANCE.setDebugEnabled(false, false);
    }

    @Override
    public int compareTo(PanelAction other) {
        return PanelAction.compareOrder(this, other);
    }

}
