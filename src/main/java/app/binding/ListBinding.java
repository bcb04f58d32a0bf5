/*
 * Inflates the activity_mini_program_info layout and keeps typed references to its root, its
 * recycler view and its toolbar, so a screen reads the views from final fields instead of looking
 * them up again.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.ixmeto.library.R;
import com.ixmeto.library.view.XsToolBar;

/**
 * Views of activity_mini_program_info (MiniProgramInfoActivity).
 */
public final class ListBinding {
    @NonNull
    public final LinearLayoutCompat rootLayout;
    @NonNull
    public final RecyclerView list;
    @NonNull
    public final XsToolBar toolbar;

    public ListBinding(@NonNull LinearLayoutCompat rootLayout,
        @NonNull RecyclerView list, @NonNull XsToolBar toolbar) {
        this.rootLayout = rootLayout;
        this.list = list;
        this.toolbar = toolbar;
    }

    @NonNull
    public static ListBinding inflate(@NonNull LayoutInflater inflater) {
        // A null parent with attach false gives a detached tree that the caller must install
        // itself; the cast requires the layout's root to be a LinearLayoutCompat.
        View root = inflater.inflate(R.layout.activity_mini_program_info, null, false);
        return new ListBinding((LinearLayoutCompat) root, root.findViewById(R.id.rv_mini_program_info_list),
            root.findViewById(R.id.xsToolbar));
    }
}
