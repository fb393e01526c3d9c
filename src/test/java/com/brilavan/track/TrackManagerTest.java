package com.brilavan.track;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.brilavan.core.common.utils.MMKVUtils;
import com.brilavan.core.kinetic.common.param.Utils;
import com.brilavan.track.gdt.GDTAgent;
import com.brilavan.track.headline.HeadLineAgent;
import com.qq.gdt.action.GDTAction;

import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TrackManagerTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void clear() {
        Utils.setContext(app);
        GDTAction.ACTIONS.clear();
        f.h.b.a.EVENTS.clear();
    }

    private static HashMap<String, String> map(String... kv) {
        HashMap<String, String> map = new HashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            map.put(kv[i], kv[i + 1]);
        }
        return map;
    }

    @Test
    public void gdtActivatesOnFirstRunAndReportsStartOnTheNextDayOnly() {
        new GDTAgent().init(app);
        new GDTAgent().init(app);
        assertEquals(Collections.singletonList("ACTIVATE_APP"), GDTAction.ACTIONS);

        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
        long now = System.currentTimeMillis();
        MMKVUtils.putString("GameStartDate", day.format(now - 86_400_000L));
        new GDTAgent().init(app);
        assertEquals("START_APP {\"length_of_stay\":1}", GDTAction.ACTIONS.get(1));
        assertEquals(day.format(now), MMKVUtils.getString("GameStartDate", ""));

        MMKVUtils.putString("GameStartDate", day.format(now - 2 * 86_400_000L));
        new GDTAgent().init(app);
        assertEquals(2, GDTAction.ACTIONS.size());
    }

    @Test
    public void headlineSendsOnlyAdEventsThatNameAPosition() {
        HeadLineAgent agent = new HeadLineAgent();
        agent.init(app);
        agent.event(app, "dnwx_ad", map("ad_type", "video"));
        agent.event(app, "dnwx_click", map("ad_pos", "p1", "ad_type", "video"));
        agent.event(app, "dnwx_ad", map("ad_pos", "p1", "ad_type", "banner"));
        assertEquals(1, f.h.b.a.EVENTS.size());
        assertTrue(f.h.b.a.EVENTS.get(0).startsWith("ad_banner {"));
    }
}
