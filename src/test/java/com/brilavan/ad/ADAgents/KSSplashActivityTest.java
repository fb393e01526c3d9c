/*
 * Drives the KuaiShou splash under Robolectric in three ways. Two tests load and open the
 * "ks_splash" position through ADManager, and one starts the launch splash through SplashADManager
 * with an inline config. Each test catches the Intent that was sent, builds KSSplashActivity from
 * it and checks the splash view, the reported events and that the activity finishes. A single
 * ADParamCallback turns every report into a string in events, and the assertions read those
 * strings.
 */
package com.brilavan.ad.ADAgents;

import static com.brilavan.ad.nat.AdViews.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.Parcel;
import android.view.ViewGroup;

import com.brilavan.ad.common.ADDefine;
import com.brilavan.ad.common.ADError;
import com.brilavan.ad.common.ADManager;
import com.brilavan.ad.common.ADParam;
import com.brilavan.ad.common.SDKManager;
import com.brilavan.ad.common.SplashADManager;
import com.brilavan.core.kinetic.config.ADConfig;
import com.kwad.sdk.R;
import com.kwad.sdk.api.KsSplashScreenAd;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * Job: the KuaiShou splash. KSAgent.openSplash (an ad position) and KSSpalsh.openSplash (the launch
 * splash) open KSSplashActivity, which shows the splash fragment and reports show, click, close and
 * failure.
 */
@RunWith(RobolectricTestRunner.class)
public class KSSplashActivityTest {
    Application app;
    Activity activity;
    /**
     * Filled by the callback registered in setUp, with entries such as "open SUCCESS", "click" or
     * "status N". Later tests match on these exact strings.
     */
    final List<String> events = new ArrayList<>();

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // The SDK singletons keep their state across tests, so the application is attached and
        // created only while SDKManager has none yet; a second init does not happen.
        if (SDKManager.getInstance().getApplication() == null) {
            ADManager.getInstance().applicationAttachBaseContext(app, app);
            ADManager.getInstance().applicationOnCreate(app);
        }
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Makes the plain activity the current one, so the position opened later is started from
        // it and shadowOf(activity) can catch the Intent.
        ADManager.getInstance().activityOnResume(activity);
        ADManager.getInstance().addADParamCallback(new ADManager.ADParamCallback() {
            @Override
            public void onOpenResult(ADParam param, ADDefine.ADResult result, ADError adError) {
                events.add("open " + result);
            }

            @Override
            public void onClicked(ADParam param) {
                events.add("click");
            }

            @Override
            public void onStatusChanged(ADParam param, int status) {
                events.add("status " + status);
            }

            @Override
            public void onNativeLoaded(ADParam param) {
            }
        });
    }

    /** Opens the loaded "ks_splash" position and starts the activity from the Intent it sent, as a device would hand it on: through a Parcel. */
    KSSplashActivity openSplashPosition() {
        ADManager.getInstance().loadAD("ks_splash");
        idle();
        ADManager.getInstance().openAD("ks_splash");
        idle();
        // openAD does not show the ad itself; it starts KSSplashActivity. The test takes that
        // Intent from the activity it resumed in setUp.
        Intent sent = shadowOf(activity).getNextStartedActivity();
        assertEquals(KSSplashActivity.class.getName(), sent.getComponent().getClassName());
        // Writing the Intent to a Parcel and reading it back forces its extras through
        // serialization. Anything the activity needs must survive that round trip, not just the
        // in-memory object.
        Parcel parcel = Parcel.obtain();
        sent.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Intent received = Intent.CREATOR.createFromParcel(parcel);
        KSSplashActivity splash = Robolectric.buildActivity(KSSplashActivity.class, received).setup().get();
        idle();
        return splash;
    }

    @Test
    public void positionSplashShowsInItsActivityAndReportsShowClickAndClose() {
        KSSplashActivity splash = openSplashPosition();
        // The splash fragment puts the ad view as the first child of splash_fragment_container.
        // Its last child is the skip control, which is clicked below.
        ViewGroup ad = (ViewGroup) ((ViewGroup) splash.findViewById(R.id.splash_fragment_container)).getChildAt(0);
        assertTrue(events.toString(), events.contains("open SUCCESS"));
        ad.performClick();
        ad.getChildAt(ad.getChildCount() - 1).performClick(); // "Skip"
        idle();
        assertTrue(events.toString(), events.contains("click"));
        // The closed status must be the last event. Anything reported after the skip click would
        // make this fail.
        assertEquals("status " + ADParam.ADItemStaus_Closed, events.get(events.size() - 1));
        assertTrue(splash.isFinishing());
    }

    @Test
    public void aSplashThatCannotShowFailsTheOpenAndFinishes() {
        ADManager.getInstance().loadAD("ks_splash");
        idle();
        // Clearing the loaded ad after the load but before the open leaves the activity nothing to
        // show. It must then report "open FAIL" and finish on its own.
        KSSpalsh.ksSplashScreenAd = null;
        ADManager.getInstance().openAD("ks_splash");
        Intent sent = shadowOf(activity).getNextStartedActivity();
        KSSplashActivity splash = Robolectric.buildActivity(KSSplashActivity.class, sent).setup().get();
        assertTrue(events.toString(), events.contains("open FAIL"));
        assertTrue(splash.isFinishing());
    }

    @Test
    public void launchSplashPickedForKuaiShouShowsWithoutParamUntilItsEnd() {
        // The config has one kuaishou source with a single splash placement (sid 201) and a
        // position that always runs strategy splash_default at rate 100. That strategy gives sid
        // 201 all the weight, so the pick must be KuaiShou.
        SplashADManager.getInstance().adConfig = ADConfig.createWithData("{\"adSources\":[{\"name\":\"kuaishou\",\"appid\":\"600001\",\"appkey\":\"\","
                + "\"placements\":[{\"code\":\"6000000001\",\"type\":\"splash\",\"sid\":\"201\"}]}],"
                + "\"adPositions\":[{\"name\":\"splash\",\"type\":\"splash\",\"strategy\":\"splash_default\",\"rate\":100}],"
                + "\"strategys\":[{\"name\":\"splash_default\",\"sids\":[\"201\"],\"rates\":[100]}]}");
        assertTrue(SplashADManager.getInstance().openSplash());
        idle();
        // The launch splash is started from the application, not from an activity, so the Intent
        // is taken from the application's shadow.
        Intent sent = shadowOf(app).getNextStartedActivity();
        // A launch splash carries no ADParam extra, unlike a position splash. The activity has to
        // work without one.
        assertNull(sent.getSerializableExtra("AD_PARAM"));
        assertEquals("6000000001", KSSpalsh.adCode);
        KSSplashActivity splash = Robolectric.buildActivity(KSSplashActivity.class, sent).setup().get();
        idle();
        assertNotNull(((ViewGroup) splash.findViewById(R.id.splash_fragment_container)).getChildAt(0));
        // Advancing the main looper by the ad's own show time lets the splash run out. Ending the
        // splash this way must finish the activity with no skip click.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(KsSplashScreenAd.SHOW_MILLIS));
        assertTrue(splash.isFinishing());
    }
}
