package app.res;

import com.ixlelin.stockManager.android.R;

/**
 * View ids of the app's layouts, under the names the code uses (the app's R.id).
 */
public final class IdRes {
    public static final int bt_retry = R.id.bt_retry;
    public static final int dialog_cancel = R.id.dialog_cancel;
    public static final int dialog_confirm = R.id.dialog_confirm;
    public static final int dialog_content = R.id.dialog_content;
    public static final int dialog_edit = R.id.dialog_edit;
    public static final int dialog_progress = R.id.dialog_progress;
    public static final int dialog_title = R.id.dialog_title;
    public static final int ivBack = R.id.ivBack;
    public static final int iv_close = R.id.iv_close;
    public static final int iv_error = R.id.iv_error;
    public static final int iv_fun_item_icon = R.id.iv_fun_item_icon;
    public static final int iv_refresh = R.id.iv_refresh;
    public static final int loadingLayout = R.id.loadingLayout;
    public static final int loading_view = R.id.loading_view;
    public static final int rv_panel_fun_list = R.id.rv_panel_fun_list;
    public static final int toolbarLeftTextBtn = R.id.toolbarLeftTextBtn;
    public static final int toolbarRefresh = R.id.toolbarRefresh;
    public static final int toolbarRightTextBtn = R.id.toolbarRightTextBtn;
    public static final int toolbarTitle = R.id.toolbarTitle;
    public static final int topActionLayout = R.id.topActionLayout;
    public static final int tv_desc = R.id.tv_desc;
    public static final int tv_error = R.id.tv_error;
    public static final int tv_fun_item_name = R.id.tv_fun_item_name;
    public static final int tv_panel_cancel = R.id.tv_panel_cancel;
    public static final int tv_panel_module_id = R.id.tv_panel_module_id;
    public static final int tv_progress = R.id.tv_progress;
    public static final int tv_text = R.id.tv_text;

    private IdRes() {
    }
}
