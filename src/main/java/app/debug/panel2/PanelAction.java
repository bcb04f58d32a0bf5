/*
 * Contract for a debug-panel entry: a sort order, a drawable icon, a display name and the work
 * done when it is run for a module in an activity. Implementations sort by order through
 * compareOrder.
 */
package app.debug.panel2;

import android.app.Activity;

import androidx.annotation.DrawableRes;

import com.ixmeto.offlinemodule.ModuleInfo;

import org.jetbrains.annotations.NotNull;

public interface PanelAction extends Comparable<PanelAction> {

    int getOrder();

    @DrawableRes
    int getIconRes();

    String name();

    void run(String moduleName, ModuleInfo moduleInfo, @NotNull Activity context);

    /**
     * The shared compareTo helper: actions sort by getOrder, lowest first.
     */
    static int compareOrder(PanelAction action, PanelAction other) {
        return Integer.compare(action.getOrder(), other.getOrder());
    }

}
