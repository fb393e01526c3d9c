/*
 * Checks the two data-binding mapper classes. Each lists a fixed number of distinct module
 * mappers, none of which knows a made-up layout name. Each mapper also answers lookups from its
 * own static tables, read at call time. The check helper seeds one entry, layout/page_0 to id 7,
 * into the name-to-id map and the tag-required table. It clears both tables in finally, whether or
 * not the asserts pass.
 */
package com.vellafen.cleancore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DataBinderMappersTest {

    @Test
    public void mappersListTheModulesAndAnswerForTheirTables() {
        check(new DataBinderMapperImpl(), 17, DataBinderMapperImpl.tagRequiredIds, DataBinderMapperImpl.LayoutIdMap.idMap);
        com.mc.cpyr.appinclude.DataBinderMapperImpl app = new com.mc.cpyr.appinclude.DataBinderMapperImpl();
        check(app, 31, app.LAYOUT_ID_LOOKUP, com.mc.cpyr.appinclude.DataBinderMapperImpl.NameIdMap.nameToId);
        // The app mapper's dependencies must include the cleancore mapper.
        assertTrue(app.collectDependencies().stream().anyMatch(m -> m instanceof DataBinderMapperImpl));
    }

    private static void check(DataBinderMapper mapper, int modules, SparseIntArray tagged, HashMap<String, Integer> ids) {
        List<DataBinderMapper> dependencies = mapper.collectDependencies();
        assertEquals(modules, dependencies.size());
        HashSet<String> distinct = new HashSet<>();
        for (DataBinderMapper dependency : dependencies) {
            distinct.add(dependency.getClass().getName());
            assertEquals(0, dependency.getLayoutId("layout/any_0"));
        }
        // Comparing the set size with the list size catches a module mapper listed twice.
        assertEquals(modules, distinct.size());

        View view = new View(RuntimeEnvironment.getApplication());
        assertEquals(0, mapper.getLayoutId(null));
        assertEquals(0, mapper.getLayoutId("layout/page_0"));
        // With id 7 in neither table, both the single-view and the view-array overloads give null.
        assertNull(mapper.getDataBinder(null, view, 7));
        assertNull(mapper.getDataBinder(null, new View[0], 7));
        ids.put("layout/page_0", 7);
        tagged.put(7, 1);
        try {
            assertEquals(7, mapper.getLayoutId("layout/page_0"));
            // With 7 marked as needing a tag, a view with no tag makes both overloads throw a
            // RuntimeException.
            assertThrows(RuntimeException.class, () -> mapper.getDataBinder(null, view, 7));
            assertThrows(RuntimeException.class, () -> mapper.getDataBinder(null, new View[] {view}, 7));
            view.setTag("layout/page_0");
            // Once the view carries the layout's tag, the call passes the check and still returns
            // null.
            assertNull(mapper.getDataBinder(null, view, 7));
        } finally {
            ids.clear();
            tagged.clear();
        }
    }
}
