/*
 * Checks that launching LauncherActivity opens, or does not open, a splash ad. The outcome depends
 * on ConfigVigame's splash flag and the ad config in NativeHost.adCfg. config builds that JSON
 * with a chosen strategy, weight list and position rate. launch starts the activity and idles,
 * then adOnTop or an agent's hasAd shows what was picked. The last two tests call SplashADManager
 * directly with an unloadable adapter class, and post a splash event report to a local server.
 */
package com.brilavan.ad.common;

import static com.brilavan.ad.nat.AdViews.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;

import com.brilavan.app.LauncherActivity;
import com.brilavan.core.common.LocalServer;
import com.brilavan.core.kinetic.config.ConfigVigame;
import com.brilavan.host.NativeHost;
import com.qq.e.comm.util.PlaceholderView;

import ad.gdt.agent.GdtSplashSdk;
import ad.gdt.agent.HeadlineNativeSplashSdk;
import ad.gdt.agent.HeadlineSplashSdk;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Job: the startup splash ad. The launcher opens it when ConfigVigame's WithSplashAD is set:
 * SplashADManager.openSplash() reads the host's ad config, picks a source and opens its splash
 * through the adapter named in wbADFiles.
 */
@RunWith(RobolectricTestRunner.class)
public class SplashADManagerTest {
    LauncherActivity launcher;

    /**
     * Idles after setup because the splash is picked and shown on the main looper.
     */
    void launch() {
        launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        idle();
    }

    /**
     * Builds a config with two sources: Headline, with sid 101 for splash and 102 for natSplash,
     * and Nobody, with sid 900. The single splash position uses strategy at rate, and the weight
     * list in rates matches the sids 101, 102 and 900 in order.
     */
    static String config(String strategy, String rates, int rate) {
        return "{\"adSources\":[{\"name\":\"Headline\",\"appid\":\"5000001\",\"appkey\":\"\",\"placements\":["
                + "{\"code\":\"887000001\",\"type\":\"splash\",\"sid\":\"101\"},{\"code\":\"887000002\",\"type\":\"natSplash\",\"sid\":\"102\"}]},"
                + "{\"name\":\"Nobody\",\"appid\":\"1\",\"appkey\":\"\",\"placements\":[{\"code\":\"9\",\"type\":\"splash\",\"sid\":\"900\"}]}],"
                + "\"adPositions\":[{\"name\":\"splash\",\"type\":\"splash\",\"strategy\":\"" + strategy + "\",\"rate\":" + rate + "}],"
                + "\"strategys\":[{\"name\":\"" + strategy + "\",\"sids\":[\"101\",\"102\",\"900\"],\"rates\":" + rates + "}]}";
    }

    /** What the launch put over the launcher's own splash screen, or null. */
    View adOnTop() {
        // The launcher's own splash screen is the first child of content. Anything the launch
        // added is the last child, or there is none when content holds one child.
        ViewGroup content = launcher.findViewById(android.R.id.content);
        return content.getChildCount() > 1 ? content.getChildAt(content.getChildCount() - 1) : null;
    }

    @Test
    public void theLaunchOpensTheSplashAdTheHostConfigPicks() {
        launch();
        // With the default config the GDT splash agent holds an ad. Its close button must clear
        // the agent and remove the view over the launcher.
        assertTrue(GdtSplashSdk.getInstance().hasAd);
        PlaceholderView splash = (PlaceholderView) ((ViewGroup) adOnTop()).getChildAt(0);
        splash.closeButton.performClick();
        assertFalse(GdtSplashSdk.getInstance().hasAd);
        assertNull(adOnTop());
    }

    @Test
    public void noSplashAdWhenTheConfigTurnsItOff() {
        ConfigVigame.getInstance().setWithSplashAD(false);
        launch();
        assertFalse(GdtSplashSdk.getInstance().hasAd);
        assertNull(adOnTop());
    }

    @Test
    public void aRateStrategyPicksTheSidByItsWeights() {
        // The weights [0,100,0] give sid 102 all the weight. The natSplash placement is used,
        // never the plain Headline splash.
        NativeHost.adCfg = config("splash_rate", "[0,100,0]", 100);
        launch();
        assertTrue(HeadlineNativeSplashSdk.getInstance().hasAd);
        assertFalse(HeadlineSplashSdk.getInstance().hasAd);
    }

    @Test
    public void noSplashAtRateZero() {
        // The strategy would pick sid 101, but a position rate of 0 means no splash is opened.
        NativeHost.adCfg = config("splash_default", "[100]", 0);
        launch();
        assertNull(adOnTop());
    }

    @Test
    public void noSplashForASourceWithoutAdapter() {
        // All weight on sid 900 picks the Nobody source. It has no adapter, so nothing is shown.
        NativeHost.adCfg = config("splash_rate", "[0,0,100]", 100);
        launch();
        assertNull(adOnTop());
    }

    @Test
    public void noSplashWhenTheSourcesAdapterClassIsMissing() {
        SplashADManager manager = SplashADManager.getInstance();
        manager.loadAgents(RuntimeEnvironment.getApplication());
        // Maps the source to a class name the test expects not to load. openSplash must then
        // return false rather than throw.
        manager.agentAdapters.put("nobody", "com.brilavan.ad.adapter.NobodyAdapter");
        assertFalse(manager.openSplash("Nobody", "1", "", "9", "splash", false));
    }

    @Test
    public void aSplashEventReportSendsItsTextAsUtf8() throws Exception {
        // The local server answers /pushads with an empty JSON object and records each request as
        // method, path, content type and body.
        try (LocalServer server = new LocalServer().serve("/pushads", 200, "application/json", "{}".getBytes("UTF-8"))) {
            String body = "{\"userLable\":\"\u65b0\u7528\u6237\"}";
            new SplashEventReport().postRequest(server.url("/pushads"), body);
            // The recorded body equals the original text with its non-ASCII characters intact,
            // under an octet-stream content type. The report must therefore encode its text as
            // UTF-8.
            assertEquals("POST /pushads application/octet-stream " + body, server.requests.get(0));
        }
    }
}
