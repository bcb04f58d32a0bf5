/*
 * Plain holder of the three views of the detail layout, filled once through the constructor. Every
 * field is final and marked non-null, so users need no null checks.
 */
package app.main.debug.databinding;

import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ixmeto.library.view.XsToolBar;

/**
 * Views of activity_debug_network_detail.
 */
public final class ActivityBinding {
    @NonNull
    public final LinearLayout root;
    @NonNull
    public final RecyclerView rvDebugNetworkDetailList;
    @NonNull
    public final XsToolBar xsToolbar;

    public ActivityBinding(@NonNull LinearLayout root, @NonNull RecyclerView rvDebugNetworkDetailList,
        @NonNull XsToolBar xsToolbar) {
        this.root = root;
        this.rvDebugNetworkDetailList = rvDebugNetworkDetailList;
        this.xsToolbar = xsToolbar;
    }
}
