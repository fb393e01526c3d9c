/*
 * Data-binding mapper for the app module that binds no layouts of its own. Both getDataBinder
 * overloads return null after an optional tag check. getLayoutId reads a map that starts empty.
 * collectDependencies supplies one mapper per dependent library so the data binding framework can
 * ask each of them instead. Lookups therefore succeed only through those dependency mappers.
 */
package com.vellafen.cleancore;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.ViewDataBinding;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper {

    /**
     * Empty, so every lookup returns the default 0 and no layout requires a tag.
     */
    public static final SparseIntArray tagRequiredIds = new SparseIntArray(0);

    @Override
    public List<DataBinderMapper> collectDependencies() {
        // The initial capacity of 17 matches the number of mappers added below.
        ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(17);
        result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
        result.add(new com.chad.library.DataBinderMapperImpl());
        result.add(new com.dn.vi.app.base.DataBinderMapperImpl());
        result.add(new com.dn.vi.app.cm.DataBinderMapperImpl());
        result.add(new com.dn.vi.ext.DataBinderMapperImpl());
        result.add(new com.mc.cpyr.guide.DataBinderMapperImpl());
        result.add(new com.mc.cpyr.wxsdk.DataBinderMapperImpl());
        result.add(new com.vellafen.admodule.DataBinderMapperImpl());
        result.add(new com.vellafen.api.DataBinderMapperImpl());
        result.add(new com.vellafen.baselib.DataBinderMapperImpl());
        result.add(new com.vellafen.datalib.DataBinderMapperImpl());
        result.add(new com.vellafen.openlib.DataBinderMapperImpl());
        result.add(new com.vellafen.opensource.DataBinderMapperImpl());
        result.add(new com.tz.dln.h5play.DataBinderMapperImpl());
        result.add(new com.tz.gg.appproxy.DataBinderMapperImpl());
        result.add(new com.tz.gg.kits.DataBinderMapperImpl());
        result.add(new com.tz.gg.pipe.DataBinderMapperImpl());
        return result;
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
        // SparseIntArray.get returns 0 for a missing key, so only layouts stored with a positive
        // id trigger the tag check.
        int id = tagRequiredIds.get(layoutId);
        if (id > 0) {
            if(view.getTag() == null) throw new RuntimeException("view must have a tag");
        }
        return null;
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
        // A null or empty array returns null before views[0] is indexed.
        if(views == null || views.length == 0)return null;
        int id = tagRequiredIds.get(layoutId);
        if (id > 0) {
            // Only the first root view's tag is checked for multi-root layouts.
            if(views[0].getTag() == null) throw new RuntimeException("view must have a tag");
        }
        return null;
    }

    @Override
    public int getLayoutId(String tag) {
        // A null tag returns 0, the same value as an unknown tag.
        if (tag == null) {
            return 0;
        }
        Integer layoutId = LayoutIdMap.idMap.get(tag);
        // The null check avoids unboxing a missing entry; 0 tells the caller that no layout
        // matched.
        return layoutId == null ? 0 : layoutId;
    }

    /**
     * Holds the static tag-to-layout-id map that getLayoutId reads.
     */
    public static class LayoutIdMap {
        /**
         * idMap is mutable and starts empty, so getLayoutId returns 0 for every tag until entries are added.
         */
        public static final HashMap<String, Integer> idMap = new HashMap<String, Integer>(0);
    }

}
