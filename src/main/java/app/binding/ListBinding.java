package app.binding;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.ixmeto.library.view.XsToolBar;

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
}
