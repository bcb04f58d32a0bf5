/*
 * Inflates the activity_log layout and gathers its views into final fields that are fixed at
 * construction. Callers call inflate once, attach rootLayout themselves and then work through the
 * fields, which saves them from looking the views up again.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.ixmeto.library.R;
import com.ixmeto.library.view.XsToolBar;

/**
 * Views of activity_log (LogActivity).
 */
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

    @NonNull
    public static PreviewBinding inflate(@NonNull LayoutInflater inflater) {
        // Inflating with a null parent and attach false yields a detached root, so its layout
        // params are not resolved against a parent until the caller attaches it.
        View root = inflater.inflate(R.layout.activity_log, null, false);
        // Ids map to constructor arguments in order: et_log is the search input, iv_top and
        // iv_bottom are the start and end icons, rv_log is the list and sw_log is the switch.
        return new PreviewBinding((LinearLayoutCompat) root, root.findViewById(R.id.et_log),
            root.findViewById(R.id.iv_top), root.findViewById(R.id.iv_bottom),
            root.findViewById(R.id.rv_log), root.findViewById(R.id.sw_log), root.findViewById(R.id.xsToolbar));
    }
}
