/*
 * Checks ad positions end to end through ADManager, ADHelper, ADRender and the game bridge, with
 * the GDT adapter listed in assets. Every test works on one plain activity, resumed and registered
 * in setUp, and finds ads on screen by walking its window for visible PlaceholderViews. One shared
 * ADParamCallback records each open result, click and status as a "position event" string, and the
 * assertions read that list. Lifecycle tests drive the kept ActivityController, and the monitor
 * tests reset the shared ADMonitor counters before they start.
 */
package com.brilavan.ad.common;

import static com.brilavan.ad.nat.AdViews.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;

import com.brilavan.ad.nat.AdNativeRend;
import com.brilavan.ad.nat.AdViews;
import com.brilavan.app.LauncherActivity;
import com.brilavan.core.kinetic.config.ConfigVigame;
import com.brilavan.host.AdHost;
import com.brilavan.host.NativeHost;
import com.norneVio.adapter.GDTAdapter;
import com.qq.e.ads.interstitial2.UnifiedInterstitialAD;
import com.qq.e.comm.util.PlaceholderView;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Ads by position through ADManager, ADHelper and ADRender, with the GDT adapter found in
 * assets/wbADFiles, the GDT stand-in and the host's ad core stand-in (AdHost).
 */
@RunWith(RobolectricTestRunner.class)
public class AdMediationTest {
    Application app;
    /**
     * Kept so that tests can pause, stop, restart or destroy the activity and let ADManager see
     * those lifecycle steps.
     */
    ActivityController<Activity> controller;
    Activity activity;
    final List<String> events = new ArrayList<>();
    /**
     * Supplies the current activity to ADHelper and ADRender and passes each ad view to SDKManager
     * with its position name. Opens made through this container therefore land where ADManager
     * opens would.
     */
    final ADContainer container = new ADContainer() {
        public Activity getActivity() {
            return activity;
        }

        public void addADView(View adView, String positionName) {
            SDKManager.getInstance().addADView(adView, positionName);
        }
    };

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // The SDK singletons persist between tests, so the application is initialised only once.
        if (SDKManager.getInstance().getApplication() == null) {
            ADManager.getInstance().applicationAttachBaseContext(app, app);
            ADManager.getInstance().applicationOnCreate(app);
        }
        controller = Robolectric.buildActivity(Activity.class).setup();
        activity = controller.get();
        ADManager.getInstance().activityOnCreate(activity);
        ADManager.getInstance().activityOnResume(activity);
        // Formats events as "position RESULT", plus " sdkMsg" when an error is present, "position
        // clicked" and "position status". For example, a closed home_plaque adds "home_plaque 8".
        ADManager.getInstance().addADParamCallback(new ADManager.ADParamCallback() {
            public void onOpenResult(ADParam p, ADDefine.ADResult result, ADError error) {
                events.add(p.getPositionName() + " " + result + (error == null ? "" : " " + error.sdkMsg));
            }

            public void onClicked(ADParam p) {
                events.add(p.getPositionName() + " clicked");
            }

            public void onStatusChanged(ADParam p, int status) {
                events.add(p.getPositionName() + " " + status);
            }

            public void onNativeLoaded(ADParam p) {
            }
        });
    }

    /**
     * Collects every visible placeholder in the activity's window by walking the decor view depth
     * first. Tests use the count as the number of ads on screen.
     */
    List<PlaceholderView> shown() {
        List<PlaceholderView> found = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), found);
        return found;
    }

    static void collect(View view, List<PlaceholderView> found) {
        // isShown is true only if the view and all its ancestors are VISIBLE and attached. A
        // banner whose container was made INVISIBLE therefore drops out of the count.
        if (view instanceof PlaceholderView && view.isShown()) {
            found.add((PlaceholderView) view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), found);
            }
        }
    }

    /** Loads and opens a position through ADManager; returns the placeholder on screen. */
    PlaceholderView loadAndOpen(String position) {
        // loadAD answers with a code; this helper treats any negative one as a refused load.
        // Readiness is checked only after idle, because loading finishes on the main looper.
        assertTrue(position, ADManager.getInstance().loadAD(position) >= 0);
        idle();
        assertTrue(position, ADManager.getInstance().isADReady(position));
        if (position.equals("msg")) {
            // the msg opens with its picture, which comes on its own thread
            AdViews.waitFor(() -> AdNativeRend.getInstance().bitmapMap.keySet().stream().anyMatch(p -> p.getPositionName().equals("msg")));
        }
        // The four zeros are passed as they are. The position must then show exactly one
        // placeholder, which is returned for clicking and closing.
        assertTrue(position, ADManager.getInstance().openAD(position, 0, 0, 0, 0));
        idle();
        List<PlaceholderView> views = shown();
        assertEquals(position, 1, views.size());
        return views.get(0);
    }

    @Test
    public void adapterFromAssetsIsRegisteredAndFollowsTheActivity() {
        assertTrue(SDKManager.getInstance().getAdapterByName("GDT") instanceof GDTAdapter);
        assertEquals(activity, SDKManager.getInstance().getCurrentActivity());
    }

    @Test
    public void everyGdtTypeLoadsShowsClicksAndClosesByPosition() {
        // One position per GDT ad type. Each pass clears events first, so the checks below see
        // only that position's reports.
        String[] positions = {"splash", "home_plaque", "banner", "video", "nat_video", "plaque_video", "yuans", "nat_banner",
                "nat_plaque", "nat_splash", "msg"};
        for (String position : positions) {
            events.clear();
            PlaceholderView view = loadAndOpen(position);
            assertFalse(position, ADHelper.getInstance().getPositionType(position).isEmpty());
            view.performClick();
            // This matches "video" and "nat_video" but not "plaque_video". Without this wait,
            // closing early gives a FAIL instead of SUCCESS, as
            // videoClosedBeforeTheRewardFailsToOpen shows.
            if (position.contains("video") && !position.startsWith("plaque")) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            }
            // Some ad types show a close button and some do not. When the button is not attached,
            // the position is closed through ADManager instead.
            if (view.closeButton.getParent() != null) {
                view.closeButton.performClick();
            } else {
                ADManager.getInstance().closeAD(position);
            }
            idle();
            assertTrue(position + events, events.contains(position + " clicked"));
            assertTrue(position + events, events.contains(position + " SUCCESS"));
            // Status 8 is the event statusesOfAnOpenedAdMoveInOrder shows arriving last, after the
            // close. Every type must end with it.
            assertTrue(position + events, events.contains(position + " 8"));
            assertTrue(position, shown().isEmpty());
        }
    }

    @Test
    public void statusesOfAnOpenedAdMoveInOrder() {
        loadAndOpen("home_plaque").closeButton.performClick();
        idle();
        // The exact string fixes both which statuses arrive and their order. The open result
        // SUCCESS comes after status 6 and before the final 8.
        assertEquals("[home_plaque 3, home_plaque 5, home_plaque 6, home_plaque SUCCESS, home_plaque 8]", events.toString());
    }

    @Test
    public void helperAndRenderReportLoadShowRewardAndClose() {
        final List<String> helper = new ArrayList<>();
        // The load listener must see loading, loaded and then end; the error callbacks must never
        // fire for a position that fills.
        ADHelper.getInstance().loadAD("home_plaque", new ADHelper.ADLoadListener() {
            public void onLoading() {
                helper.add("loading");
            }

            public void onError(ADError error) {
                helper.add("error");
            }

            public void onLoadEnd() {
                helper.add("end");
            }

            public void onLoadError(ADParam adParam, ADError error) {
                helper.add("loadError");
            }

            public void onLoaded(ADParam adParam) {
                helper.add("loaded");
            }
        });
        idle();
        ADHelper.getInstance().openAD("home_plaque", container, new ADHelper.ADOpenListener() {
            public void onError(ADError error) {
                helper.add("openError");
            }

            public void onClicked(ADParam adParam) {
                helper.add("clicked");
            }

            public void onClose(ADParam adParam) {
                helper.add("close");
            }

            public void onReward(ADParam adParam) {
                helper.add("reward");
            }

            public void onShow(ADParam adParam) {
                helper.add("show");
            }

            public void onOpenError(ADParam adParam, ADError error) {
                helper.add("openError");
            }
        });
        idle();
        shown().get(0).performClick();
        shown().get(0).closeButton.performClick();
        idle();
        // The click comes before reward and close because it was performed first. This home_plaque
        // also reports a reward before close.
        assertEquals("[loading, loaded, end, show, clicked, reward, close]", helper.toString());

        final List<String> render = new ArrayList<>();
        // ADRender is built for the video position and shown in the same container. The 2-second
        // wait lets the reward arrive before the close click, and no click is performed, so
        // "clicked" must be absent.
        ADRender adRender = ADRender.create("video");
        adRender.setListener(new ADRender.StatusListener() {
            public void onLoadError(ADError error) {
                render.add("loadError");
            }

            public void onLoadEnd(boolean isLoad) {
                render.add("end " + isLoad);
            }

            public void onLoaded() {
                render.add("loaded");
            }

            public void onLoading() {
                render.add("loading");
            }

            public void onShow() {
                render.add("show");
            }

            public void onClose() {
                render.add("close");
            }

            public void onClicked() {
                render.add("clicked");
            }

            public void onReward() {
                render.add("reward");
            }

            public void onOpenError(ADError error) {
                render.add("openError");
            }
        });
        adRender.load();
        idle();
        adRender.show(container);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        shown().get(0).closeButton.performClick();
        idle();
        assertEquals("[loading, loaded, end true, show, reward, close]", render.toString());
    }

    @Test
    public void bannerHidesWhileAFullScreenAdShows() {
        // With the auto-hide flag set, banners are hidden while a full-screen ad is open and shown
        // again once it closes.
        SDKManager.getInstance().setAutoHideFlag(true);
        loadAndOpen("banner");
        View banners = SDKManager.getInstance().getLayout("banner");
        assertEquals(View.VISIBLE, banners.getVisibility());
        ADManager.getInstance().loadAD("home_plaque");
        idle();
        ADManager.getInstance().openAD("home_plaque");
        idle();
        // The banner container becomes INVISIBLE, not GONE, so it keeps its place in the layout.
        assertEquals(View.INVISIBLE, banners.getVisibility());
        shown().get(0).closeButton.performClick();
        idle();
        assertEquals(View.VISIBLE, banners.getVisibility());
    }

    /** An activity whose name the ad whitelist holds. */
    public static class AdActivity extends Activity {
    }

    @Test
    public void backgroundingAfterAWhitelistedPageIsSeen() {
        // The whitelist holds the simple class name, which matches AdActivity.
        ADManager.getInstance().whiteList = new JSONArray().put("AdActivity");
        ActivityController<AdActivity> page = Robolectric.buildActivity(AdActivity.class);
        // The steps mirror a second page opening over the main activity and then closing: main
        // paused, page created and resumed, main stopped, page paused, main back, page gone.
        controller.pause();
        page.setup();
        controller.stop();
        page.pause();
        controller.restart().resume();
        page.stop().destroy();
        ADManager.getInstance().openGameAwaken();
        controller.pause().stop();
        // After the whitelisted page is gone, openGameAwaken still runs, and the main activity's
        // next pause and stop must still count as going to the background.
        assertTrue(ADManager.getInstance().intoBackground);
    }

    @Test
    public void containersOfADestroyedActivityAreReleased() {
        loadAndOpen("banner");
        // SDKManager keys each activity's ad containers by the string form of that activity's
        // hashCode.
        String key = activity.hashCode() + "";
        assertTrue(SDKManager.getInstance().layouts.containsKey(key));
        controller.pause().stop().destroy();
        assertFalse(SDKManager.getInstance().layouts.containsKey(key));
    }

    @Test
    public void gameAwakenAdOpensOnReturnFromBackground() {
        ADManager.getInstance().loadAD("game_awaken");
        idle();
        // Without a trip to the background, openGameAwaken shows nothing. Only after the stop and
        // start does it show the loaded ad, once.
        ADManager.getInstance().openGameAwaken();
        idle();
        assertTrue(shown().isEmpty());
        controller.pause().stop();
        controller.start().resume();
        ADManager.getInstance().openGameAwaken();
        idle();
        assertEquals(1, shown().size());
    }

    @Test
    public void loadFailureReachesListenersAndLeavesNothingToOpen() {
        final List<String> helper = new ArrayList<>();
        ADHelper.getInstance().loadAD("plaque_nofill", new ADHelper.ADLoadListener() {
            public void onLoading() {
            }

            public void onError(ADError error) {
                helper.add("error");
            }

            public void onLoadEnd() {
                helper.add("end");
            }

            public void onLoadError(ADParam adParam, ADError error) {
                helper.add("loadError " + error.sdkCode);
            }

            public void onLoaded(ADParam adParam) {
                helper.add("loaded");
            }
        });
        idle();
        // A no-fill load reports loadError with code 4001 and then end. onLoaded never fires, and
        // the ADManager callback receives only status 4.
        assertEquals("[loadError 4001, end]", helper.toString());
        assertEquals("[plaque_nofill 4]", events.toString());
        assertFalse(ADManager.getInstance().isADReady("plaque_nofill"));
        assertFalse(ADManager.getInstance().openAD("plaque_nofill", 0, 0, 0, 0));
    }

    @Test
    public void unknownPositionAndOpenBeforeLoadAreErrors() {
        final List<String> errors = new ArrayList<>();
        // Each callback in openListener appends a string: onError adds error.code and onOpenError
        // adds sdkMsg. The expected list therefore holds one entry per failed open: unknown
        // position first, then video opened before any load.
        assertEquals(ADDefine.ERR_NO_POSITION, ADManager.getInstance().loadAD("no_such_position"));
        ADHelper.getInstance().openAD("no_such_position", container, openListener(errors));
        ADHelper.getInstance().openAD("video", container, openListener(errors));
        assertEquals("[" + ADDefine.ERR_NO_POSITION + ", " + ADDefine.ERR_TIME_LIMIT + "]", errors.toString());
    }

    @Test
    public void anEmptyRequestFromTheGameDoesNothing() {
        // An empty JSON request carries no position, so loading, opening and closing must produce
        // no events at all.
        ADManagerNative.loadAd("{}");
        ADManagerNative.openAd("{}");
        ADManagerNative.closeAd("{}");
        idle();
        assertTrue(events.toString(), events.isEmpty());
    }

    @Test
    public void aMsgOpenedAsBannerWithoutItsNativeDataFails() {
        // An ad cache for a msg ad opened as a banner, with its own id, agent, code and position
        // name.
        String cache = "{\"id\":\"900\",\"type\":\"msg\",\"openType\":\"banner\",\"agent\":\"GDT\",\"code\":\"gdt_msg\",\"positionName\":\"msg_banner\"}";
        SDKManager.getInstance().loadAD(cache); // its native data comes later, on the main looper
        // No idle runs between load and open, so the open happens before the native data exists.
        // It must return false and report FAIL for msg_banner.
        assertFalse(SDKManager.getInstance().openAD(SDKManager.getInstance().getAdParam(cache), container));
        assertTrue(events.toString(), events.stream().anyMatch(e -> e.startsWith("msg_banner FAIL")));
    }

    static ADHelper.ADOpenListener openListener(final List<String> errors) {
        return new ADHelper.ADOpenListener() {
            public void onError(ADError error) {
                errors.add(error.code);
            }

            public void onClicked(ADParam adParam) {
            }

            public void onClose(ADParam adParam) {
            }

            public void onReward(ADParam adParam) {
            }

            public void onShow(ADParam adParam) {
            }

            public void onOpenError(ADParam adParam, ADError error) {
                errors.add(error.sdkMsg);
            }
        };
    }

    @Test
    public void videoClosedBeforeTheRewardFailsToOpen() {
        // Closing the video with no wait fails the open with that message. The close status 8 is
        // still reported.
        loadAndOpen("video").closeButton.performClick();
        idle();
        assertTrue(events.toString(), events.contains("video FAIL video closed before the reward"));
        assertFalse(events.contains("video SUCCESS"));
        assertTrue(events.contains("video 8"));
    }

    @Test
    public void closeByPositionReachesTheAgentThatShowsTheAd() {
        // A position opened through ADManager must close by name too, reaching whichever agent
        // showed it.
        loadAndOpen("nat_plaque");
        ADManager.getInstance().closeAD("nat_plaque");
        idle();
        assertTrue(shown().isEmpty());
        assertTrue(events.toString(), events.contains("nat_plaque 8"));
        GDTAdapter adapter = (GDTAdapter) SDKManager.getInstance().getAdapterByName("gdt");
        loadAndOpen("nat_video");
        ADManager.getInstance().closeAD("nat_video");
        idle();
        assertTrue(events.toString(), events.contains("nat_video 8"));
        // Closing nat_video by position must also drop its entry from the splash agent's videoAds.
        assertEquals(0, adapter.splashAd.videoAds.size());
    }

    @Test
    public void aClosedPlaqueVideoReloadsItsOwnIdAndLeavesTheOtherLoadedOne() {
        // plaque_video and nat_plaque are both held in the same fullScreenAds map, keyed by their
        // ADParam ids. Both ids are read from the host's ad cache.
        ADManager.getInstance().loadAD("plaque_video");
        idle();
        int video = SDKManager.getInstance().getAdParam(AdHost.getADCache("plaque_video")).getId();
        ADManager.getInstance().loadAD("nat_plaque");
        idle();
        int natPlaque = SDKManager.getInstance().getAdParam(AdHost.getADCache("nat_plaque")).getId();
        GDTAdapter adapter = (GDTAdapter) SDKManager.getInstance().getAdapterByName("gdt");
        UnifiedInterstitialAD natPlaqueAd = adapter.plaqueVideoAd.fullScreenAds.get(natPlaque);
        ADManager.getInstance().openAD("plaque_video");
        idle();
        shown().get(0).closeButton.performClick();
        idle();
        // After plaque_video closes, its id holds a loaded ad again. The nat_plaque entry is still
        // the same object, so only the closed id was reloaded.
        assertNotNull(adapter.plaqueVideoAd.fullScreenAds.get(video));
        assertSame(natPlaqueAd, adapter.plaqueVideoAd.fullScreenAds.get(natPlaque));
    }

    @Test
    public void theGameClosesAPlaqueAndAPlaqueVideoOpenedAfterTheLaunch() {
        ConfigVigame.getInstance().setWithSplashAD(false); // no splash ad over the launcher
        // Switches to LauncherActivity, so shown() searches the launcher's window for the ads
        // opened below.
        activity = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        for (String position : new String[]{"home_plaque", "plaque_video"}) {
            loadAndOpen(position);
            // The host keeps its own open flag per position. Closing through ADManager must clear
            // it and still report SUCCESS.
            assertTrue(position, AdHost.isAdOpen(position));
            ADManager.getInstance().closeAD(position);
            idle();
            assertTrue(position, shown().isEmpty());
            assertTrue(position + events, events.contains(position + " SUCCESS"));
            assertFalse(position, AdHost.isAdOpen(position));
        }
    }

    @Test
    public void monitorWarnsOfTenClicksWithinThreeMinutes() {
        ADMonitor monitor = ADMonitor.getInstance();
        // ADMonitor is a shared singleton, so earlier click records are cleared first.
        monitor.clickTimes.clear();
        for (int i = 0; i < 10; i++) {
            monitor.monitorClick("plaque");
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
        // Ten clicks one second apart fall well within three minutes. The warning must empty the
        // stored click times.
        assertTrue(monitor.clickTimes.isEmpty());
    }

    @Test
    public void monitorWarnsOfSixClicksAmongItsLastSixteenRecords() {
        ADMonitor monitor = ADMonitor.getInstance();
        // Resets the counters and the ring of click and show records, since ADMonitor keeps them
        // between tests.
        monitor.clickAndShowCounts = 0;
        monitor.clickCounts = 0;
        Arrays.fill(monitor.clickShowRing, 0);
        // Five click-and-show pairs give five clicks and ten records, below the warning. The sixth
        // click below is the sixth click among the last sixteen records.
        for (int i = 0; i < 5; i++) {
            monitor.monitorClick("plaque");
            monitor.monitorShow("plaque");
        }
        assertEquals(5, monitor.clickCounts);
        monitor.monitorClick("plaque");
        assertEquals(0, monitor.clickAndShowCounts); // warned, a new window starts
    }

    @Test
    public void gameBridgeOpensALoadedAdAndHearsTheResult() {
        ADManager.getInstance().loadAD("splash");
        idle();
        // The game side refers to an ad by its cache string, so the test opens it through the
        // native bridge with the string the host holds.
        String cache = AdHost.getADCache("splash");
        ADManagerNative.openAd(cache);
        idle();
        shown().get(0).closeButton.performClick();
        idle();
        assertTrue(events.toString(), events.contains("splash SUCCESS"));
        // NativeHost records what the bridge sends back. The open result for this ad's id must
        // arrive with 0.
        assertTrue(NativeHost.calls.toString(), NativeHost.calls.contains("nativeOpenResult " + SDKManager.getInstance().getAdParam(cache).getId() + " 0"));
    }
}
