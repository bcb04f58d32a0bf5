package app.res;

import com.ixlelin.stockManager.android.R;

/**
 * Drawables of the app, under the names the code uses (the app's R.drawable).
 */
public final class DrawableIds {
    public static final int ic_panel_api = R.drawable.ic_panel_api;
    public static final int ic_panel_close = R.drawable.ic_panel_close;
    public static final int ic_panel_close_debug = R.drawable.ic_panel_close_debug;
    public static final int ic_panel_global = R.drawable.ic_panel_global;
    public static final int ic_panel_info = R.drawable.ic_panel_info;
    public static final int ic_panel_native_debug = R.drawable.ic_panel_native_debug;
    public static final int ic_panel_reboot = R.drawable.ic_panel_reboot;
    public static final int ic_panel_switch = R.drawable.ic_panel_switch;
    public static final int ic_panel_x5debug = R.drawable.ic_panel_x5debug;
    public static final int picture_image_placeholder = R.drawable.picture_image_placeholder;

    private DrawableIds() {
    }
}
