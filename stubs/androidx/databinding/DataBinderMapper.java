/*
 * Stand-in for the data binding runtime's DataBinderMapper (androidx.databinding:databinding-runtime
 * is not served here). Only what com.ixmeto.offlinemodule.DataBinderMapperImpl overrides: a mapper
 * from layout ids to bindings, BR ids to names, and the mappers it depends on.
 */
package androidx.databinding;

import android.view.View;

import java.util.Collections;
import java.util.List;

public abstract class DataBinderMapper {
    public abstract ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view, int layoutId);

    public abstract ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View[] views, int layoutId);

    public abstract int getLayoutId(String tag);

    public abstract String convertBrIdToString(int id);

    /** The mappers of the libraries this one builds on; none by default. */
    public List<DataBinderMapper> collectDependencies() {
        return Collections.emptyList();
    }
}
