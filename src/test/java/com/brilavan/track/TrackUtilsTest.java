/*
 * Drives the TrackUtils rule engine. The engine reads a rule list, counts ad, ecpm, arpu,
 * game-event, level and online-time figures in MMKV, and calls every delegate with a rule's event
 * name once that rule is met. The tests add a delegate that records the names, load rules with
 * parseConfig, and feed input through handleAdEvent, trackEvent, tryReport and
 * checkOnlineTimeEvents. Each rule's loop code limits how often its name may be reported, judged
 * against the launch day and the first 24 hours fixed when the engine starts. The last test checks
 * that reloading the config during an online-time check leaves that check on its old rules.
 */
package com.brilavan.track;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.brilavan.app.LauncherActivity;
import com.brilavan.core.common.utils.MMKVUtils;
import com.brilavan.core.kinetic.api.CoreManager;
import com.brilavan.tj.TJManagerNative;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;

@RunWith(RobolectricTestRunner.class)
public class TrackUtilsTest {
    /** What reached report2, through the delegate the SDK's caller hands in. */
    private final List<String> reports = new CopyOnWriteArrayList<>();

    /**
     * Builds a dnwx_ad parameter map at position p1, with ecpm passed as its decimal string.
     */
    private static HashMap<String, String> ad(String type, int ecpm) {
        HashMap<String, String> map = new HashMap<>();
        map.put("ad_type", type);
        map.put("ad_pos", "p1");
        map.put("ecpm", "" + ecpm);
        return map;
    }

    /** The engine started as TrackManager.init starts it, after launch was reported once, with these rules. */
    private TrackUtils engine(String rules) {
        TrackUtils utils = TrackUtils.getInstance();
        utils.addDelegate((event, map) -> reports.add(event));
        MMKVUtils.putInt("track_active_flag", 1);
        utils.init();
        // running is switched off right after init. The online-time test below sets its counters
        // directly and calls checkOnlineTimeEvents itself.
        utils.running = false;
        // Clearing drops any name reported during init, so each test sees only its own reports.
        reports.clear();
        utils.parseConfig(rules);
        return utils;
    }

    @Test
    public void storedRulesFireOnGameAndAdEventsAndLaunchIsReportedWhenTheConfigHostFails() throws Exception {
        // The ad rules use adType 1, the type a video ad counts under. After two video ads at ecpm
        // 80, the totals reach 160. That meets arpu100 (100 or more), video2 (two video ads) and
        // ecpm150 (150 or more), all on the second ad.
        MMKVUtils.putString("reyun_dn_cfg", "[{event:'video2',eventType:3,adType:1,times:2,loop:4},"
                + "{event:'ecpm150',eventType:2,adType:1,ecpmType:4,ecpmValue:150,loop:2},"
                + "{event:'arpu100',eventType:6,ecpmValue:100,loop:2},"
                + "{event:'shop2',eventType:4,action:'shop',times:2,loop:2},"
                + "{event:'win3',eventType:5,levelType:2,level:'3',loop:4},"
                + "{event:'other',eventType:9,loop:4}]");
        TrackUtils.getInstance().addDelegate((event, map) -> reports.add(event));
        Robolectric.buildActivity(LauncherActivity.class).setup();
        // no launch config is stored and its host does not resolve: the fetch gives up and reports launch
        for (int i = 0; i < 600 && !reports.contains("launch"); i++) {
            // Up to 600 rounds of 50 ms bound the wait at about 30 s.
            Thread.sleep(50);
        }
        assertEquals(Collections.singletonList("launch"), reports);
        reports.clear();

        TrackManagerNative.event("dnwx_ad", ad("video", 80));
        TrackManagerNative.event("dnwx_ad", ad("video", 80));
        for (int i = 0; i < 3; i++) {
            // Three shop events against times 2 report shop2 only once, since loop 2 allows one
            // report a day.
            TJManagerNative.event("shop");
        }
        TJManagerNative.startLevel("3");
        TJManagerNative.finishLevel("3", "win");
        // The rule win3 (levelType 2) fires on finishLevel, not on startLevel. The rule other,
        // whose eventType 9 matches no input, is never reported.
        assertEquals(Arrays.asList("arpu100", "video2", "ecpm150", "shop2", "win3"), new ArrayList<>(reports));

        CoreManager.getInstance().setBuyChannel("ch1", "g1", 0);
        // Setting the buy channel through CoreManager is expected to mark wb_channel_got in MMKV.
        assertEquals(1, MMKVUtils.getInt("wb_channel_got", 0));
    }

    @Test
    public void loopCodesLimitRepeatsByLaunchDayAndFirst24Hours() {
        TrackUtils utils = engine("[]");
        // the engine's start fixed the launch day and time on the host clock, which moves on
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        for (int loop = 1; loop <= 7; loop++) {
            // Each code is tried twice on the first day; the two tries differ only in the third
            // argument. In the expected list, codes 1, 2 and 5 report once, codes 3, 4 and 6
            // report twice, and code 7 never reports.
            utils.tryReport("a" + loop, loop, 0, null);
            utils.tryReport("a" + loop, loop, 100, null);
        }
        assertEquals(Arrays.asList("a1", "a2", "a3", "a3", "a4", "a4", "a5", "a6", "a6"), new ArrayList<>(reports));

        reports.clear();
        ShadowSystemClock.advanceBy(Duration.ofHours(25));
        for (int loop = 1; loop <= 6; loop++) {
            utils.tryReport("b" + loop, loop, 0, null);
        }
        // Past 25 hours, only code 2 (once a day) and code 4 (every time) report again.
        assertEquals(Arrays.asList("b2", "b4"), new ArrayList<>(reports));
    }

    @Test
    public void ecpmRulesCountEveryValueAverageAndTotal() {
        // adType 2 matches plaque ads, 3 matches splash ads and 4 matches banner ads, so each rule
        // sees only its own loop below.
        TrackUtils utils = engine("[{event:'every',eventType:2,adType:2,ecpmType:1,ecpmValue:50,times:2,loop:4},"
                + "{event:'avg',eventType:2,adType:3,ecpmType:3,ecpmValue:20,times:4,loop:4},"
                + "{event:'sum',eventType:2,adType:4,ecpmType:14,ecpmValue:100,checkTimes:3,loop:4}]");
        // a value under the threshold stops "every value" for good
        for (int ecpm : new int[] {60, 60, 10, 60}) {
            utils.handleAdEvent(ad("plaque", ecpm));
        }
        // the average divides the first 4 values by 4: 30 + 50 reaches 20 on the second ad
        for (int ecpm : new int[] {30, 50, 0, 0, 100}) {
            utils.handleAdEvent(ad("splash", ecpm));
        }
        // The avg rule fires three times, because 80 / 4 stays at 20 through the third and fourth
        // ads; the fifth ad falls past the first four and adds nothing. Here sum fires once, when
        // 60 + 60 passes 100.
        for (int ecpm : new int[] {60, 60, 1}) {
            utils.handleAdEvent(ad("banner", ecpm));
        }
        assertEquals(Arrays.asList("every", "avg", "avg", "avg", "sum"), new ArrayList<>(reports));
    }

    @Test
    public void adTypesAreCountedByTheirNames() {
        TrackUtils utils = engine("[]");
        utils.handleAdEvent(ad("plaque_video", 1));
        utils.handleAdEvent(ad("MiniVideo", 1));
        utils.handleAdEvent(ad("yuans", 1));
        utils.handleAdEvent(ad("unknown", 1));
        // The counts show how ad names map to types: plaque_video counts under 2, MiniVideo under
        // 6 and yuans under 5. The name unknown counts under none, so only three ads add their
        // ecpm of 1 to the arpu total.
        assertEquals(1, MMKVUtils.getInt("reyun_wb_ad_type_2", 0));
        assertEquals(1, MMKVUtils.getInt("reyun_wb_ad_type_6", 0));
        assertEquals(1, MMKVUtils.getInt("reyun_wb_ad_type_5", 0));
        assertEquals(0, MMKVUtils.getInt("reyun_wb_ad_type_1", 0));
        assertEquals(3, MMKVUtils.getInt("reyun_total_arpu", 0));
    }

    @Test
    public void onlineTimeAndLevelRulesMatchTheirTypes() throws Exception {
        TrackUtils utils = engine("[{event:'t1',eventType:1,timeType:1,times:60,loop:4},"
                + "{event:'t2',eventType:1,timeType:2,times:60,loop:4},"
                + "{event:'t3',eventType:1,timeType:3,times:60,loop:4},"
                + "{event:'t4',eventType:1,timeType:4,times:60,loop:4},"
                + "{event:'startBoss',eventType:5,levelType:1,level:'boss',loop:4},"
                + "{event:'endBoss',eventType:5,levelType:4,level:'Boss',loop:4},"
                + "{event:'odd',eventType:9,loop:4}]");
        utils.totalOnlineTime = 60;
        utils.dayTotalOnlineTime = 60;
        utils.sessionOnlineTime = 59;
        utils.total24HoursOnlineTime = 60;
        utils.checkOnlineTimeEvents();
        // Only t1 (total time) and t2 (day time) are expected. The session time of 59 is one
        // second short of the 60 that t3 needs.
        assertEquals(Arrays.asList("t1", "t2"), new ArrayList<>(reports));

        reports.clear();
        for (String name : new String[] {"sdk_start_level_BOSS", "sdk_fail_level_boss", "sdk_finish_level_boss",
                "sdk_start_level_2"}) {
            utils.trackEvent(name, null);
        }
        // Level names match regardless of case, and the start-level rule (levelType 1) ignores
        // fail and finish. The rule with levelType 4 fires on both fail and finish, and level 2
        // matches no rule.
        assertEquals(Arrays.asList("startBoss", "endBoss", "endBoss"), new ArrayList<>(reports));

        // the network config reloads while the loop's thread is checking the online rules
        CountDownLatch reloaded = new CountDownLatch(1);
        utils.addDelegate((event, map) -> {
            try {
                reloaded.await();
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        });
        Throwable[] failure = new Throwable[1];
        // The check runs on its own thread. Its first report blocks inside the second delegate,
        // after the recording delegate, added first, has stored t1.
        Thread loop = new Thread(utils::checkOnlineTimeEvents);
        loop.setUncaughtExceptionHandler((thread, e) -> failure[0] = e);
        reports.clear();
        loop.start();
        for (int i = 0; i < 600 && reports.isEmpty(); i++) {
            Thread.sleep(50);
        }
        // This reload happens while the check is stopped partway through the old rules.
        utils.parseConfig("[{event:'t5',eventType:1,timeType:1,times:60,loop:4},"
                + "{event:'t6',eventType:1,timeType:1,times:60,loop:4}]");
        reloaded.countDown();
        loop.join();
        // No exception may escape the thread, and the check must finish on the old rules,
        // reporting t1 and t2 rather than t5 and t6.
        assertNull(failure[0]);
        assertEquals(Arrays.asList("t1", "t2"), new ArrayList<>(reports));
    }
}
