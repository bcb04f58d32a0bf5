package app.main.debug;

import app.kit.debug.R;

/**
 * Drawable ids used by the debug screens, taken from R.
 */
public final class ResDrawable {
    public static final int bg_info_all = R.drawable.bg_info_all;
    public static final int bg_info_bottom = R.drawable.bg_info_bottom;
    public static final int bg_info_center = R.drawable.bg_info_center;
    public static final int bg_info_top = R.drawable.bg_info_top;

    private ResDrawable() {
    }
}
