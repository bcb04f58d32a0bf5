package app.res;

import com.ixlelin.stockManager.android.R;

/**
 * Layouts of the app, under the names the code uses (the app's R.layout).
 */
public final class LayoutRes {
    public static final int dialog_loading = R.layout.dialog_loading;
    public static final int layout_console_panel = R.layout.layout_console_panel;
    public static final int layout_fun_item = R.layout.layout_fun_item;
    public static final int layout_header = R.layout.layout_header;
    public static final int layout_tiny_app_loading = R.layout.layout_tiny_app_loading;
    public static final int layout_top_action = R.layout.layout_top_action;
    public static final int layout_xs_dialog = R.layout.layout_xs_dialog;

    private LayoutRes() {
    }
}
