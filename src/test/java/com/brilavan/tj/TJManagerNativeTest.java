/*
 * Checks that every TJManagerNative game call lands in MobclickAgent.EVENTS as one formatted
 * string, in call order. It also checks that level, player-level and event calls raise the
 * per-name counters stored through MMKVUtils. The launcher is set up first so the pre-init and
 * resume strings are recorded. The test then waits for the resume follow-up event before clearing
 * the list, so a late string from another thread cannot land among the calls under test. Pausing
 * the launcher at the end adds the closing onPause string.
 */
package com.brilavan.tj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.brilavan.app.LauncherActivity;
import com.brilavan.core.common.utils.MMKVUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class TJManagerNativeTest {

    @Test
    public void gameCallsReachUMengAndLevelsAndEventsAreMirroredToTracking() throws InterruptedException {
        ActivityController<LauncherActivity> launcher = Robolectric.buildActivity(LauncherActivity.class).setup();
        List<String> events = MobclickAgent.EVENTS;
        assertEquals("preInit brilavan-umeng-appkey brilavan", events.get(0));
        assertTrue(events.toString(), events.contains("onResume LauncherActivity"));
        // UMengAgent.onResume sends its follow-up event from a thread of its own
        for (int i = 0; i < 1500 && !events.toString().contains("sdk_main_activity_resume_after"); i++) {
            // Polling at 20 ms for at most 1500 rounds bounds the wait at about 30 s. The loop
            // ends early once the follow-up name shows in the list; on timeout the test goes on
            // anyway.
            Thread.sleep(20);
        }
        // After this clear, the list compared below starts with the first game call rather than
        // with the launch strings.
        events.clear();

        // The singleton map is copied into a HashMap because event and eventValue take a HashMap.
        // Its one pair prints as {k=v} in the expected strings.
        HashMap<String, String> attrs = new HashMap<>(Collections.singletonMap("k", "v"));
        TJManagerNative.startLevel("3");
        TJManagerNative.failLevel("3", "boss");
        TJManagerNative.finishLevel("3", "win");
        TJManagerNative.setPlayerLevel(5);
        TJManagerNative.pay(6, 60, 5);
        TJManagerNative.pay(6, "gem", 2, 3, 120);
        TJManagerNative.pay(1, 1, 30);
        TJManagerNative.buy("sword", 1, 10);
        TJManagerNative.use("potion", 2, 5);
        TJManagerNative.bonus(50, 1);
        TJManagerNative.bonus("gem", 1, 3, 2);
        TJManagerNative.profileSignIn("u1");
        TJManagerNative.profileSignIn("wx", "u1");
        TJManagerNative.profileSignOff();
        TJManagerNative.event("shop");
        TJManagerNative.event("shop", "open");
        TJManagerNative.event("buy", attrs);
        TJManagerNative.eventValue("score", attrs, 7);
        TJManagerNative.setFirstLaunchEvent(new HashMap<>(Collections.singletonMap("tutorial", "")));
        TJManagerNative.onPageStart("menu");
        TJManagerNative.onPageEnd("menu");
        launcher.pause();

        // Not every argument passes through. failLevel and finishLevel drop their second argument,
        // and setFirstLaunchEvent shows only the keys. Amounts print as doubles, and the last pay
        // argument is mapped: 5 comes out as 25, 120 as 70 and 30 as 1.
        assertEquals(Arrays.asList("startLevel 3", "failLevel 3", "finishLevel 3", "setPlayerLevel 5",
                "pay 6.0 60.0 25", "pay 6.0 gem 2 3.0 70", "pay 1.0 1.0 1", "buy sword 1 10.0", "use potion 2 5.0",
                "bonus 50.0 1", "bonus gem 1 3.0 2", "onProfileSignIn u1", "onProfileSignIn wx u1", "onProfileSignOff",
                "onEvent shop", "onEvent shop open", "onEvent buy {k=v}", "onEventValue score {k=v} 7",
                "setFirstLaunchEvent [tutorial]", "onPageStart menu", "onPageEnd menu", "onPause LauncherActivity"),
                new ArrayList<>(events));
        // level, player-level and event calls reach TrackManager.trackEvent, whose rules count them
        assertEquals(1, MMKVUtils.getInt("reyun_customer__sdk_start_level_3", 0));
        assertEquals(1, MMKVUtils.getInt("reyun_customer__sdk_fail_level_3", 0));
        assertEquals(1, MMKVUtils.getInt("reyun_customer__sdk_player_level_5", 0));
        // The count is 2 because event("shop") and event("shop", "open") both reach trackEvent
        // under the same name.
        assertEquals(2, MMKVUtils.getInt("reyun_customer__shop", 0));
        assertEquals(1, MMKVUtils.getInt("reyun_customer__buy", 0));
        // The score counter stays at 0, so eventValue is expected not to reach these counters.
        assertEquals(0, MMKVUtils.getInt("reyun_customer__score", 0));
    }
}
