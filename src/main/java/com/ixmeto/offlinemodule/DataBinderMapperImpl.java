/*
 * Maps data-binding layouts and BR ids for this module, and declares the base adapters mapper as
 * its single dependency. Its layout tables start empty, so layout lookups fall through to 0 or
 * null.
 */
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

public class DataBinderMapperImpl extends DataBinderMapper {
    /**
     * SparseIntArray.get returns 0 for a missing key, which both getDataBinder overloads treat as
     * an unknown layout.
     */
    public static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(0);

    public static class BrIdMap {
        public static final SparseArray<String> brIds = new SparseArray<>(1);

        static {
            // Id 0 is the catch-all entry; any other id makes convertBrIdToString return null.
            brIds.put(0, "_all");
        }
    }

    public static class LayoutIdMap {
        public static final HashMap<String, Integer> layoutIds = new HashMap<>(0);
    }

    @Override
    public List<DataBinderMapper> collectDependencies() {
        ArrayList dependencies = new ArrayList(1);
        dependencies.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
        return dependencies;
    }

    @Override
    public String convertBrIdToString(int brId) {
        return BrIdMap.brIds.get(brId);
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent dataBindingComponent, View view, int layoutId) {
        int internalId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
        // An unknown layout returns null here, while a known layout with an untagged view throws
        // instead.
        if (internalId <= 0) {
            return null;
        }
        if (view.getTag() == null) {
            throw new RuntimeException("view must have a tag");
        }
        return null;
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent dataBindingComponent, View[] views, int layoutId) {
        // An empty or null array returns early, before views[0] is read.
        if (views == null || views.length == 0) {
            return null;
        }
        int internalId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
        if (internalId <= 0) {
            return null;
        }
        // Only the first view's tag is checked.
        if (views[0].getTag() == null) {
            throw new RuntimeException("view must have a tag");
        }
        return null;
    }

    @Override
    public int getLayoutId(String tag) {
        Integer layoutId;
        // The assignment inside the condition lets a single map lookup serve both the null check
        // and the returned value.
        if (tag == null || (layoutId = LayoutIdMap.layoutIds.get(tag)) == null) {
            return 0;
        }
        return layoutId.intValue();
    }
}
