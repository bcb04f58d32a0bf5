package app.debug.panel2;

import android.app.Activity;

import androidx.annotation.DrawableRes;

import com.ixmeto.offlinemodule.ModuleInfo;

import org.jetbrains.annotations.NotNull;

/**
 * One debug-panel entry. Every implementation delegates compareTo to the same shared helper.
 */
public interface PanelAction extends Comparable<PanelAction> {

    int getOrder();

    @DrawableRes
    int getIconRes();

    String name();

    void run(String moduleName, ModuleInfo moduleInfo, @NotNull Activity context);

}
