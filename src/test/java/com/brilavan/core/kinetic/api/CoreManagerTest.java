/*
 * Exercises CoreManager, the singleton between the game's native side and the Android code, with
 * NativeHost supplying stored prefs, config XML and a log of native calls. Before each test,
 * applicationAttachBaseContext hands the manager the application. The tests cover configs read
 * from prefs and from init, the replay of earlier results to late callbacks, the buy channel flow,
 * and native config lookups after the launcher starts. They also cover native bridges that open
 * pages, mail and toasts on the current activity. Callbacks append "TYPE CODE" strings to results,
 * so the order of deliveries can be compared as a list.
 */
package com.brilavan.core.kinetic.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.brilavan.app.LauncherActivity;
import com.brilavan.core.kinetic.config.ADConfig;
import com.brilavan.core.kinetic.config.ConfigVigame;
import com.brilavan.core.kinetic.jni.CoreNative;
import com.brilavan.core.kinetic.jni.MmChnlManager;
import com.brilavan.host.NativeHost;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CoreManagerTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final CoreManager core = CoreManager.getInstance();
    private final List<String> results = new ArrayList<>();

    @Before
    public void attach() {
        // Gives the singleton its application and base context before any test calls need them.
        core.applicationAttachBaseContext(app, app);
    }

    private void record(Constant.CFGTYPE type, Constant.CFGCODE code) {
        results.add(type + " " + code);
    }

    @Test
    public void storedConfigsLoadAndLateCallbacksAreReplayed() {
        // writePrefs stores the configs first, so loadConfigs can read them without init.
        NativeHost.writePrefs();
        core.loadConfigs();
        ADConfig ad = core.getAdConfig();
        assertEquals("GDT", ad.adSources.get(0).getName());
        assertEquals("gdt_banner", ad.getPlacementByPosition("banner").getCode());
        // placements of the later sources are found too
        assertEquals("5000001104", ad.getPlacementByPosition("headline_banner").getCode());
        assertEquals("7000001204", ad.getPlacements("qpay_banner", "Qpay").get(0).getCode());
        assertEquals("0", core.getMMConfig().getValue("reportFlag", ""));
        assertEquals(Arrays.asList("com.brilavan.game1", "com.brilavan.game2"), core.getXyxConfig().getGameList());
        assertTrue(core.getXyxConfig().isPositionEnabled("HOME_ICON"));
        assertEquals("xyx_click", core.getXyxConfig().getExtraParam("adClick"));
        // a changed config drops the lists that it no longer has
        core.getXyxConfig().loadXml("<xyx><videolist/></xyx>");
        core.getXyxConfig().loadXml("<xyx/>");
        assertNull(core.getXyxConfig().getVideoList());

        // A callback added after loading gets the earlier results at once, AD then MM; no XYX
        // entry is replayed here.
        core.addCfgLoadCallback(this::record);
        assertEquals(Arrays.asList("CTYPE_AD SUCCESS", "CTYPE_MM SUCCESS"), results);
    }

    @Test
    public void initTakesTheHostsDeliveryAndAFailureKeepsTheLoadedConfig() {
        core.addCfgLoadCallback(this::record);
        // Nothing has loaded yet, so the new callback gets no replay and the "activity" key is
        // still empty.
        assertEquals(Collections.emptyList(), results);
        assertEquals("", MmChnlManager.getValueForKey("activity"));

        core.init();
        // init delivers its results through the main looper, so idle() runs them before the
        // checks.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(core.isNativeEnable());
        assertTrue(NativeHost.calls.contains("CoreNative.init"));
        assertTrue(results.containsAll(Arrays.asList("CTYPE_MM SUCCESS", "CTYPE_AD SUCCESS", "CTYPE_XYX SUCCESS")));
        String url = "https://pages.brilavan.example/activity.html";
        assertEquals(url, MmChnlManager.getValueForKey("activity"));
        assertEquals(url, DNRemoteConfig.getInstance().getConfigValue("activity"));

        ADConfig loaded = core.getAdConfig();
        // Ordinals are passed as the native side passes them. The failure keeps the same ADConfig
        // object but is still reported as FAIL_NET.
        core.callBackResult(Constant.CFGTYPE.CTYPE_AD.ordinal(), Constant.CFGCODE.FAIL_NET.ordinal());
        assertSame(loaded, core.getAdConfig());
        assertEquals("CTYPE_AD FAIL_NET", results.get(results.size() - 1));

        DNRemoteConfig.getInstance().setOnNewConfigFetched(() -> results.add("changed"));
        // A change to the MMChnl config fires the listener set with setOnNewConfigFetched.
        MmChnlManager.onMMChnlChanged();
        assertEquals("changed", results.get(results.size() - 1));

        // the XYX refresh has the native side deliver the config again, which is read anew
        NativeHost.xyxCfg = NativeHost.xyxCfg.replace("game2", "game3");
        core.updateXYXCfg();
        // The new config is again delivered through the main looper, so idle() is needed before
        // reading the game list.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("com.brilavan.game1", "com.brilavan.game3"), core.getXyxConfig().getGameList());
    }

    @Test
    public void nativeConfigValuesGameConfigAndWordFilterAnswerAfterTheLaunchersStart() {
        // The launcher activity's start is what lets the native config lookups below answer.
        Robolectric.buildActivity(LauncherActivity.class).setup();
        assertEquals("https://pages.brilavan.example/bonus.html", core.getConfigValue("bonus"));
        // An unknown key gives null from getConfigValue but "" from getLockData.
        assertNull(core.getConfigValue("unknown"));
        assertEquals(NativeHost.gameCfg, core.getGameConfig());
        assertEquals("3", CoreNative.getLockData("lockLevel"));
        assertEquals("", CoreNative.getLockData("unknown"));
        // Each filtered word becomes asterisks of the same length: "cheat" and "idiot" have five
        // letters each, so each becomes "*****".
        assertEquals("no ***** and no *****", core.wordFilter("no cheat and no idiot"));
    }

    @Test
    public void buyChannelIsStoredAndHandedToListeners() {
        // This first listener ends up in the expected list only once, with the default notMatch.
        core.setChannelResultListener((id, game) -> results.add("once " + id + " " + game));
        ConfigVigame.getInstance().setBC(true);
        core.setChannelResultListener((id, game) -> results.add(id + " " + game));
        core.setDefaultBuyChannel();
        core.setBuyChannel("ch1", "g1", 0);
        core.setDefaultBuyChannel();
        core.addAlwaysChResultListener((id, game) -> results.add("late " + id + " " + game));
        // Per the expected list, both listeners get the default notMatch and only the second gets
        // ch1 g1. The second default call adds nothing once a real channel is stored. The
        // always-listener added late is handed the stored ch1 g1 at once.
        assertEquals(Arrays.asList("once notMatch notMatch", "notMatch notMatch", "ch1 g1", "late ch1 g1"), results);

        // BC mode reports the first channel and the change, the flag only for "notMatch"
        List<String> events = new ArrayList<>();
        // Collects the channel events from the analytics log tag, in the order they were logged.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("UMengStandIn")) {
            if (item.msg.contains("sdk_b_ch")) events.add(item.msg);
        }
        assertEquals(2, events.size());
        assertTrue(events.get(0), events.get(0).contains("sdk_b_ch {") && events.get(0).contains("error_flag=4"));
        assertTrue(events.get(1), events.get(1).contains("sdk_b_ch1 {") && !events.get(1).contains("error_flag"));
        // only a real channel makes the native side refresh
        assertEquals(1, Collections.frequency(NativeHost.calls, "CoreNative.forceUpdateMMData"));
    }

    @Test
    public void nativeBridgesReachTheCurrentActivity() throws InterruptedException {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        core.activityOnCreate(activity);
        core.activityOnResume(activity);
        // isActive holds only between activityOnResume and activityOnPause.
        assertTrue(core.isActive());

        // Opens a web page activity that carries the url and title as the "linkUrl" and "title"
        // extras.
        CoreNative.openActivityWeb("Title", "https://pages.brilavan.example/a.html");
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals("https://pages.brilavan.example/a.html", page.getStringExtra("linkUrl"));
        assertEquals("Title", page.getStringExtra("title"));

        CoreNative.openUrl("https://pages.brilavan.example/b.html");
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://pages.brilavan.example/b.html", view.getDataString());

        CoreNative.openEmail("help@brilavan.example", "Feedback");
        Intent mail = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:help@brilavan.example", mail.getDataString());
        assertEquals("Feedback", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        // An empty address still sends ACTION_SENDTO, with a bare "mailto:".
        CoreNative.openEmail("", "Feedback");
        assertEquals("mailto:", shadowOf(activity).getNextStartedActivity().getDataString());

        // makeText is called from a background thread, and the toast appears through the main
        // looper. The loop therefore idles and sleeps 10 ms up to 1000 times, about 10 s, until a
        // toast is there.
        new Thread(() -> CoreNative.makeText("hello")).start();
        for (int look = 0; ShadowToast.getTextOfLatestToast() == null && look < 1000; look++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertEquals("hello", ShadowToast.getTextOfLatestToast());

        core.activityOnPause(activity);
        // Pausing the activity clears the active flag.
        assertFalse(core.isActive());
    }
}
