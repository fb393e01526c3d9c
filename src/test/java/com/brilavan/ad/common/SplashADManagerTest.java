package com.brilavan.ad.common;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.brilavan.core.kinetic.config.ADConfig;

import ad.gdt.agent.HeadlineNativeSplashSdk;
import ad.gdt.agent.HeadlineSplashSdk;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Job: the startup splash ad. SplashADManager.openSplash() reads assets/ConfigAD.json, picks a
 * source and opens its splash through the adapter named in wbADFiles.
 */
@RunWith(RobolectricTestRunner.class)
public class SplashADManagerTest {
    Activity activity;

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        if (SDKManager.getInstance().getApplication() == null) {
            ADManager.getInstance().applicationAttachBaseContext(app, app);
            ADManager.getInstance().applicationOnCreate(app);
        }
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        ADManager.getInstance().activityOnResume(activity);
    }

    static ADConfig config(String strategy, String rates, int rate) {
        return ADConfig.createWithData("{\"adSources\":[{\"name\":\"Headline\",\"appid\":\"5000001\",\"appkey\":\"\",\"placements\":["
                + "{\"code\":\"887000001\",\"type\":\"splash\",\"sid\":\"101\"},{\"code\":\"887000002\",\"type\":\"natSplash\",\"sid\":\"102\"}]},"
                + "{\"name\":\"Nobody\",\"appid\":\"1\",\"appkey\":\"\",\"placements\":[{\"code\":\"9\",\"type\":\"splash\",\"sid\":\"900\"}]}],"
                + "\"adPositions\":[{\"name\":\"splash\",\"type\":\"splash\",\"strategy\":\"" + strategy + "\",\"rate\":" + rate + "}],"
                + "\"strategys\":[{\"name\":\"" + strategy + "\",\"sids\":[\"101\",\"102\",\"900\"],\"rates\":" + rates + "}]}");
    }

    /** The splash on top of the activity's content, or null. */
    View splashView() {
        ViewGroup content = activity.findViewById(android.R.id.content);
        View top = content.getChildAt(content.getChildCount() - 1);
        return top instanceof ViewGroup && top.isClickable() ? top : null;
    }

    @Test
    public void startupSplashOpensThroughTheAdapterTheShippedConfigPicks() {
        assertTrue(SplashADManager.getInstance().openSplash());
        idle();
        View splash = splashView();
        assertNotNull(splash);
        assertTrue(HeadlineSplashSdk.getInstance().hasAd);
        ViewGroup group = (ViewGroup) splash;
        group.getChildAt(group.getChildCount() - 1).performClick(); // "Close"
        assertFalse(HeadlineSplashSdk.getInstance().hasAd);
        assertFalse(splash.isAttachedToWindow());
    }

    @Test
    public void aRateStrategyPicksTheSidByItsWeights() {
        SplashADManager.getInstance().adConfig = config("splash_rate", "[0,100,0]", 100);
        assertTrue(SplashADManager.getInstance().openSplash());
        idle();
        assertTrue(HeadlineNativeSplashSdk.getInstance().hasAd);
        assertFalse(HeadlineSplashSdk.getInstance().hasAd);
    }

    @Test
    public void noSplashAtRateZeroOrForASourceWithoutAdapter() {
        SplashADManager.getInstance().adConfig = config("splash_default", "[100]", 0);
        assertFalse(SplashADManager.getInstance().openSplash());
        SplashADManager.getInstance().adConfig = config("splash_rate", "[0,0,100]", 100);
        assertFalse(SplashADManager.getInstance().openSplash());
        idle();
        assertNull(splashView());
    }

    /** Runs the main looper, giving the SDK's background tasks time to post back. */
    static void idle() {
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
