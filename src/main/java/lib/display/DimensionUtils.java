/*
 * Looks up the framework's status_bar_height dimension by name at runtime and converts it to
 * pixels.
 */
package lib.display;

import android.content.Context;

/**
 * System bar sizes read from the framework's dimensions.
 */
public final class DimensionUtils {

    private DimensionUtils() {
    }

    /**
     * The status bar height in pixels, or 0 when the system declares none.
     */
    public static int getStatusBarHeight(Context context) {
        // getIdentifier returns 0 when the name is not found.
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }
}
