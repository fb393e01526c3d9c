/*
 * Starts the application that the manifest declares, then its launcher activity under Robolectric,
 * and checks the SDK wiring that results. The checks cover config values, the managers holding the
 * launcher, the calls NativeHost records, the splash content, the corner-tap hook and the inactive
 * state after pause. A second test checks activity names against the web-page whitelist.
 */
package com.brilavan.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brilavan.core.kinetic.R;
import com.brilavan.core.kinetic.api.CoreManager;
import com.brilavan.core.kinetic.api.DNApplication;
import com.brilavan.core.kinetic.api.DNReport;
import com.brilavan.core.kinetic.api.DNSDK;
import com.brilavan.core.kinetic.common.param.Utils;
import com.brilavan.core.kinetic.config.ConfigVigame;
import com.brilavan.extensions.ExtentionManager;
import com.brilavan.host.NativeHost;
import com.brilavan.pay.manager.PayManager;
import com.brilavan.push.PHManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class LauncherActivityTest {

    @Test
    public void appAndLauncherStartTheSdkAndShowTheSplash() {
        // the application from the manifest: managers, ConfigVigame.xml, start points 0 and 1
        assertTrue(RuntimeEnvironment.getApplication() instanceof DNApplication);
        assertEquals(1, DNReport.reportedPoint);
        assertEquals(3000, ConfigVigame.getInstance().getSplashTime());
        assertTrue(ConfigVigame.getInstance().isHealthEnable());
        assertNotNull(DNSDK.pushManager);

        // setup() runs create, start and resume, after which the SDK must be initialised and
        // active and every manager must hold the launcher.
        ActivityController<LauncherActivity> controller = Robolectric.buildActivity(LauncherActivity.class).setup();
        LauncherActivity launcher = controller.get();
        CoreManager core = CoreManager.getInstance();
        assertTrue(DNSDK.isInited());
        assertTrue(core.isNativeEnable());
        assertTrue(core.isActive());
        assertSame(launcher, core.getActivity());
        assertSame(launcher, PHManager.getInstance().activity);
        assertSame(launcher, PayManager.getInstance().activity);
        assertSame(launcher, ExtentionManager.getInstance().activity);
        assertNotNull(core.getAdConfig());
        // the launcher is the starting activity (IStart): the net channel init goes to the native side
        assertTrue(NativeHost.calls.containsAll(java.util.Arrays.asList(
                "CoreNative.init", "CoreNative.nativeInitNetMMC", "CoreNative.nativeSetActive 1")));

        // the splash: image and the six health-notice lines
        ImageView image = launcher.findViewById(R.id.vigame_splash_bg);
        assertNotNull(image.getDrawable());
        LinearLayout tip = launcher.findViewById(R.id.vigame_splash_tip);
        assertEquals(6, tip.getChildCount());
        assertEquals(launcher.getString(R.string.vigame_health_title), ((TextView) tip.getChildAt(0)).getText().toString());
        assertEquals(View.VISIBLE, tip.getChildAt(1).getVisibility());

        // three taps in the top-left corner open the debug hook
        for (int i = 0; i < 3; i++) {
            // Each tap is a single ACTION_DOWN at (10, 10) with a fresh timestamp; no ACTION_UP is
            // sent, so the hook opens on downs alone.
            long now = SystemClock.uptimeMillis();
            ((View) image.getParent()).dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        }
        // getDB reports 1 once the hook has opened.
        assertEquals(1, Utils.getDB());

        // Pausing must both clear the core's active flag and tell the native side with
        // nativeSetActive 0.
        controller.pause();
        assertFalse(core.isActive());
        assertTrue(NativeHost.calls.contains("CoreNative.nativeSetActive 0"));
    }

    @Test
    public void whitelistedActivitiesAreSkipped() {
        // assets/wb/actwhitelist.json names the SDK's web pages; names match either way, ignoring case
        assertFalse(DNSDK.isActivityAllowed("com.brilavan.core.kinetic.web.AppWebView"));
        assertFalse(DNSDK.isActivityAllowed("web"));
        assertTrue(DNSDK.isActivityAllowed("LauncherActivity"));
        // An empty name is allowed, so the matching does not count it as part of every entry.
        assertTrue(DNSDK.isActivityAllowed(""));
    }
}
