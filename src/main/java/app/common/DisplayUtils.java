/*
 * Gives the display density, the factor from dp to px: 16 dp at density 2.0 is 32 px.
 */
package app.common;

import android.content.Context;

/**
 * Screen metrics of a context's display.
 */
public final class DisplayUtils {

    private DisplayUtils() {
    }

    /**
     * Pixels per dp.
     */
    public static float getDensity(Context context) {
        return context.getResources().getDisplayMetrics().density;
    }
}
