package app.main.debug;

import app.kit.debug.R;

/**
 * Layout ids used by the debug screens, taken from R.
 */
public final class LayoutIds {
    public static final int activity_debug_network_detail = R.layout.activity_debug_network_detail;
    public static final int layout_info_label_item = R.layout.layout_info_label_item;
    public static final int layout_info_title_item = R.layout.layout_info_title_item;

    private LayoutIds() {
    }
}
