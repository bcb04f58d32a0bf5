/*
 * Panel action that reloads the web view container of a MiniProgramActivity; order 4 sorts it
 * between SwitchEnvAction (3) and CloseAction (5).
 */
package app.debug.panel2;

import android.app.Activity;

import com.ixmeto.library.activity.MiniProgramActivity;
import com.ixmeto.offlinemodule.ModuleInfo;

import com.ixlelin.stockManager.android.R;

import org.jetbrains.annotations.NotNull;

public final class ReloadAction implements PanelAction {

    @Override
    public int getOrder() {
        return 4;
    }

    @Override
    public int getIconRes() {
        return R.drawable.ic_panel_reboot;
    }

    @Override
    public String name() {
        return "重新进入";
    }

    @Override
    public void run(String moduleName, ModuleInfo moduleInfo, @NotNull Activity activity) {
        // Any other activity type, or a MiniProgramActivity whose reloadDisabled flag is set,
        // turns the run into a no-op with no message.
        if (activity instanceof MiniProgramActivity) {
            if (!((MiniProgramActivity) activity).reloadDisabled) {
                ((MiniProgramActivity) activity).webViewContainer.reload();
            }
        }
    }

    @Override
    public int compareTo(PanelAction other) {
        return PanelAction.compareOrder(this, other);
    }

}
