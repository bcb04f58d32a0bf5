package com.ixmeto.offlinemodule;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import androidx.databinding.DataBinderMapper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Binder mapper with no layouts of its own. The layout lookup is empty, so lookups come back 0 or
 * null.
 */
public class DataBinderMapperImpl extends DataBinderMapper {
    public static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(0);

    public static class BrIdMap {
        public static final SparseArray<String> brIds = new SparseArray<>(1);

        static {
            // Id 0 is the catch-all binding name. Other ids map to null.
            brIds.put(0, "_all");
        }
    }

    public static class LayoutIdMap {
        public static final HashMap<String, Integer> layoutIds = new HashMap<>(0);
    }

    @Override
    public List<DataBinderMapper> collectDependencies() {
        ArrayList arrayList = new ArrayList(1);
        // Delegates to the base adapters mapper so that its bindings are still found.
        arrayList.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
        return arrayList;
    }

    @Override
    public String convertBrIdToString(int i) {
        return (String) BrIdMap.brIds.get(i);
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent dataBindingComponent, View view, int i) {
        // SparseIntArray returns 0 for a missing key, which makes this return null before the tag
        // check.
        int layoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(i);
        if (layoutId <= 0) {
            return null;
        }
        if (view.getTag() == null) {
            throw new RuntimeException("view must have a tag");
        }
        return null;
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent dataBindingComponent, View[] viewArr, int i) {
        // An empty or null array returns early, before viewArr[0] is read.
        if (viewArr == null || viewArr.length == 0) {
            return null;
        }
        int layoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(i);
        if (layoutId <= 0) {
            return null;
        }
        if (viewArr[0].getTag() == null) {
            throw new RuntimeException("view must have a tag");
        }
        return null;
    }

    @Override
    public int getLayoutId(String str) {
        Integer num;
        // A null or unknown name gives 0, which means no layout.
        if (str == null || (num = (Integer) LayoutIdMap.layoutIds.get(str)) == null) {
            return 0;
        }
        return num.intValue();
    }
}
