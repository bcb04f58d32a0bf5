/*
 * Plain holder for one row's views: the constructor copies the given references into final fields,
 * so they stay fixed for the holder's whole life.
 */
package app.ui.holder;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * 布局绑定：持有根布局及其中的图标、进度条和文本视图
 */
public final class ItemViewHolder {

    public final LinearLayout root;
    public final ImageView icon;
    public final ProgressBar progress;
    public final TextView text;

    public ItemViewHolder(LinearLayout root, ImageView icon, LinearLayout iconGroup, ProgressBar progress, TextView text) {
        this.root = root;
        this.icon = icon;
        this.progress = progress;
        this.text = text;
    }

}
