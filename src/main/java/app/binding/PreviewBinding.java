package app.binding;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.ixmeto.library.view.XsToolBar;

public final class PreviewBinding {
    @NonNull
    public final LinearLayoutCompat rootLayout;
    @NonNull
    public final AppCompatEditText searchInput;
    @NonNull
    public final AppCompatImageView iconStart;
    @NonNull
    public final AppCompatImageView iconEnd;
    @NonNull
    public final RecyclerView list;
    @NonNull
    public final SwitchCompat switchView;
    @NonNull
    public final XsToolBar toolbar;

    public PreviewBinding(@NonNull LinearLayoutCompat rootLayout,
        @NonNull AppCompatEditText searchInput, @NonNull AppCompatImageView iconStart,
        @NonNull AppCompatImageView iconEnd, @NonNull RecyclerView list,
        @NonNull SwitchCompat switchView, @NonNull XsToolBar toolbar) {
        this.rootLayout = rootLayout;
        this.searchInput = searchInput;
        this.iconStart = iconStart;
        this.iconEnd = iconEnd;
        this.list = list;
        this.switchView = switchView;
        this.toolbar = toolbar;
    }
}
