package app.main.debug;

import app.kit.debug.R;

/**
 * View ids used by the debug screens, taken from R.
 */
public final class ResId {
    public static final int iv_mini_program_info_copy = R.id.iv_mini_program_info_copy;
    public static final int ll_mini_program_info_container = R.id.ll_mini_program_info_container;
    public static final int rv_debug_network_detail_list = R.id.rv_debug_network_detail_list;
    public static final int tv_mini_program_info_content = R.id.tv_mini_program_info_content;
    public static final int tv_mini_program_info_content_json = R.id.tv_mini_program_info_content_json;
    public static final int tv_mini_program_info_content_json_container = R.id.tv_mini_program_info_content_json_container;
    public static final int tv_mini_program_info_icon = R.id.tv_mini_program_info_icon;
    public static final int tv_mini_program_info_label = R.id.tv_mini_program_info_label;
    public static final int tv_mini_program_info_label_container = R.id.tv_mini_program_info_label_container;
    public static final int tv_mini_program_info_title = R.id.tv_mini_program_info_title;
    public static final int xsToolbar = R.id.xsToolbar;

    private ResId() {
    }
}
