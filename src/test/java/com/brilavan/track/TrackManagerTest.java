/*
 * Checks how TrackManager fans conversion events out to its agents. Launch and pay calls reach
 * GDTAction as actions with JSON bodies, and reach f.h.b.a.EVENTS in the order asserted. Disabling
 * auto-track through DNSDK starts no agent. GDTAgent sends ACTIVATE_APP on the first run and
 * START_APP only when the stored GameStartDate is the day before. HeadLineAgent sends only dnwx_ad
 * events that carry an ad_pos.
 */
package com.brilavan.track;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.brilavan.app.LauncherActivity;
import com.brilavan.core.common.utils.MMKVUtils;
import com.brilavan.core.kinetic.api.DNConfig;
import com.brilavan.core.kinetic.api.DNSDK;
import com.brilavan.track.gdt.GDTAgent;
import com.brilavan.track.headline.HeadLineAgent;
import com.qq.gdt.action.GDTAction;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TrackManagerTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Reads the varargs as key, value pairs; an odd count would throw on kv[i + 1].
     */
    private static HashMap<String, String> map(String... kv) {
        HashMap<String, String> map = new HashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            map.put(kv[i], kv[i + 1]);
        }
        return map;
    }

    @Test
    public void theStartFansConversionEventsOutToGdtAndTheAppLog() {
        Robolectric.buildActivity(LauncherActivity.class).setup();
        assertEquals("brilavan-gdt-action-set", GDTAction.actionSetId);
        assertEquals("brilavan-headline-app", f.h.b.a.config.appId);
        assertEquals(Arrays.asList("ACTIVATE_APP", "START_APP"), GDTAction.ACTIONS);

        TrackManagerNative.pay(9.99, 100, 3);
        TrackManagerNative.pay(6, "gem", 2, 3, 1);
        TrackManagerNative.event("dnwx_ad", map("ad_pos", "p1", "ad_type", "video"));
        // Amounts print as given: 9.99 keeps its fraction and 6 prints without one. The source
        // argument passes through unchanged here, unlike in the UMeng pay strings. The dnwx_ad
        // event adds no GDT action.
        assertEquals(Arrays.asList("ACTIVATE_APP", "START_APP",
                "PURCHASE {\"money\":9.99,\"coin\":100,\"source\":3}",
                "PURCHASE {\"money\":6,\"item\":\"gem\",\"number\":2,\"price\":3,\"source\":1}"), GDTAction.ACTIONS);
        // the launch's splash ad is shown first
        assertEquals(f.h.b.a.EVENTS.toString(), 4, f.h.b.a.EVENTS.size());
        assertTrue(f.h.b.a.EVENTS.get(0), f.h.b.a.EVENTS.get(0).startsWith("ad_splash {"));
        // The payChannel value is the source argument 3, written as a string.
        assertTrue(f.h.b.a.EVENTS.get(1), f.h.b.a.EVENTS.get(1).contains("\"payChannel\":\"3\""));
        assertTrue(f.h.b.a.EVENTS.get(1), f.h.b.a.EVENTS.get(1).contains("\"amount\":9"));
        assertTrue(f.h.b.a.EVENTS.get(2), f.h.b.a.EVENTS.get(2).contains("\"name\":\"gem\""));
        assertTrue(f.h.b.a.EVENTS.get(3), f.h.b.a.EVENTS.get(3).startsWith("ad_video {"));
    }

    @Test
    public void withoutAutoTrackNoAgentStarts() {
        DNSDK.init(app, new DNConfig.Builder().disAutoTrack().build());
        // With auto-track disabled, the agent list stays empty and not even ACTIVATE_APP is sent.
        assertTrue(TrackManager.getInstance().agents.isEmpty());
        assertTrue(GDTAction.ACTIONS.isEmpty());
    }

    @Test
    public void gdtActivatesOnFirstRunAndReportsStartOnTheNextDayOnly() {
        new GDTAgent().init(app);
        new GDTAgent().init(app);
        // Repeating init on the same day must add nothing after the single ACTIVATE_APP.
        assertEquals(Collections.singletonList("ACTIVATE_APP"), GDTAction.ACTIONS);

        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
        long now = System.currentTimeMillis();
        // The stored date is moved to yesterday, in the same yyyy-MM-dd form and locale. The next
        // init must then send START_APP with length_of_stay 1 and store today's date.
        MMKVUtils.putString("GameStartDate", day.format(now - 86_400_000L));
        new GDTAgent().init(app);
        assertEquals("START_APP {\"length_of_stay\":1}", GDTAction.ACTIONS.get(1));
        assertEquals(day.format(now), MMKVUtils.getString("GameStartDate", ""));

        // A date two days back is not the previous day, so no action is added and the list keeps
        // its two entries.
        MMKVUtils.putString("GameStartDate", day.format(now - 2 * 86_400_000L));
        new GDTAgent().init(app);
        assertEquals(2, GDTAction.ACTIONS.size());
    }

    @Test
    public void headlineSendsOnlyAdEventsThatNameAPosition() {
        HeadLineAgent agent = new HeadLineAgent();
        agent.init(app);
        // This event is dropped because it has no ad_pos.
        agent.event(app, "dnwx_ad", map("ad_type", "video"));
        // This event is dropped because its name is not dnwx_ad, even though it carries an ad_pos.
        agent.event(app, "dnwx_click", map("ad_pos", "p1", "ad_type", "video"));
        agent.event(app, "dnwx_ad", map("ad_pos", "p1", "ad_type", "banner"));
        assertEquals(1, f.h.b.a.EVENTS.size());
        // Only the third event is sent, named ad_ followed by its ad_type.
        assertTrue(f.h.b.a.EVENTS.get(0).startsWith("ad_banner {"));
    }
}
