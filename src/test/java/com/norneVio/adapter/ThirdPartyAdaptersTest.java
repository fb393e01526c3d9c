/*
 * Exercises ad positions end to end through ADManager. Each position is loaded, opened at a given
 * size and place, tapped and closed. The test then reads back the status and the result strings
 * recorded by the callback registered in setUp. A placeholder view, found by its label text,
 * stands for the shown ad, and its last child is the ad's own close button. Other tests cover the
 * native banner and plaque views, a rewarded video closed early, a load with an empty code, and
 * opening a plaque that was never loaded.
 */
package com.norneVio.adapter;

import static com.brilavan.ad.nat.AdViews.idle;
import static com.brilavan.ad.nat.AdViews.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.brilavan.ad.common.ADDefine;
import com.brilavan.ad.common.ADError;
import com.brilavan.ad.common.ADManager;
import com.brilavan.ad.common.ADParam;
import com.brilavan.ad.common.SDKManager;
import com.brilavan.ad.nat.NativeBannerView;
import com.brilavan.ad.nat.NativePlaqueView;
import com.brilavan.host.NativeHost;
import com.headline.ads.HeadlineAd;

import ad.gdt.agent.HeadlineAgent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Job: load, open, close and query an ad by position through the Headline, Qpay and KuaiShou
 * adapters (registered from assets/wbADFiles), for every type each routes, with the host
 * stand-in's sample ConfigAD2; plus the rules their agents rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class ThirdPartyAdaptersTest {
    /**
     * The activity is built fresh for each test and reported to ADManager as resumed before any
     * load or open.
     */
    Activity activity;
    /**
     * Holds the latest status per position name, as reported by onStatusChanged.
     */
    final Map<String, Integer> status = new HashMap<>();
    /**
     * Holds result strings of the form position:RESULT or position:click, in callback order.
     */
    final List<String> results = new ArrayList<>();

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        // The attach and create hooks run only while SDKManager holds no application, so they are
        // not repeated once one is set.
        if (SDKManager.getInstance().getApplication() == null) {
            ADManager.getInstance().applicationAttachBaseContext(app, app);
            ADManager.getInstance().applicationOnCreate(app);
        }
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        ADManager.getInstance().activityOnResume(activity);
        ADManager.getInstance().addADParamCallback(new ADManager.ADParamCallback() {
            @Override
            public void onOpenResult(ADParam param, ADDefine.ADResult result, ADError adError) {
                results.add(param.getPositionName() + ":" + result);
            }

            @Override
            public void onClicked(ADParam param) {
                results.add(param.getPositionName() + ":click");
            }

            @Override
            public void onStatusChanged(ADParam param, int newStatus) {
                status.put(param.getPositionName(), newStatus);
            }

            @Override
            public void onNativeLoaded(ADParam param) {
            }
        });
    }

    /** The placeholder on screen (or in the latest dialog) whose text starts with the label, or null. */
    View placeholder(String label) {
        List<View> found = new ArrayList<>();
        find(activity.getWindow().getDecorView(), label, found);
        if (ShadowDialog.getLatestDialog() != null) {
            find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), label, found);
        }
        // The match found is the label TextView, and its parent is returned as the placeholder. If
        // several views match, one in the activity wins over one in the dialog.
        return found.isEmpty() ? null : (View) found.get(0).getParent();
    }

    static void find(View view, String label, List<View> found) {
        // Requiring isAttachedToWindow keeps a placeholder that was removed on close from being
        // found again.
        if (view instanceof TextView && ((TextView) view).getText().toString().startsWith(label) && view.isAttachedToWindow()) {
            found.add(view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                find(((ViewGroup) view).getChildAt(i), label, found);
            }
        }
    }

    static void clickClose(View placeholder) {
        ViewGroup group = (ViewGroup) placeholder;
        // Taps the placeholder's last child, which these tests treat as the ad's own close button;
        // the cast requires the placeholder to be a ViewGroup.
        group.getChildAt(group.getChildCount() - 1).performClick();
    }

    /**
     * Loads, opens and closes each position: the ad's placeholder shows, a tap on it is a click,
     * the open succeeds, and the close (by the caller, or by the ad's own "Close" where the
     * adapter routes no close; a rewarded video after its reward time) takes it off screen.
     */
    void run(String label, String[] callerClosed, String[] adClosed) {
        // Caller-closed positions run first and ad-closed ones second. The check positions ==
        // callerClosed below tells the two arrays apart by reference identity.
        for (String[] positions : new String[][]{callerClosed, adClosed}) {
            for (String pos : positions) {
                // A negative return from loadAD fails the position straight away.
                assertTrue(pos, ADManager.getInstance().loadAD(pos) >= 0);
                // idle is called after each load, open and close, so their posted work has run
                // before the checks.
                idle();
                assertTrue(pos, ADManager.getInstance().isADReady(pos));
                // Width 400, height 300, x 10 and y 20 are passed here; they are the values
                // compared in the layout check below.
                assertTrue(pos, ADManager.getInstance().openAD(pos, 400, 300, 10, 20));
                idle();
                View view = placeholder(label);
                assertNotNull(pos, view);
                // an icon, and a msg's frame (a model: the ad's own view), at the open's size and place
                if (pos.endsWith("icon") || pos.endsWith("msg")) {
                    // For a msg position, the layout checked is that of the msg layout's first
                    // child, not the placeholder's.
                    View placed = pos.endsWith("msg") ? SDKManager.getInstance().getLayout("msg").getChildAt(0) : view;
                    FrameLayout.LayoutParams at = (FrameLayout.LayoutParams) placed.getLayoutParams();
                    assertEquals(Arrays.asList(400, 300, 10, 20), Arrays.asList(at.width, at.height, at.leftMargin, at.topMargin));
                }
                view.performClick();
                if (positions == callerClosed) {
                    ADManager.getInstance().closeAD(pos);
                } else {
                    // Idling the main looper for REWARD_MILLIS lets a rewarded video reach its
                    // reward before its own close is tapped. An earlier close fails the open, as
                    // the rewarded-video test below shows.
                    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(HeadlineAd.REWARD_MILLIS));
                    clickClose(view);
                }
                idle();
                assertFalse(pos, view.isAttachedToWindow());
                // Every close must empty the msg layout, not only the close of a msg position.
                assertEquals(pos, 0, SDKManager.getInstance().getLayout("msg").getChildCount());
                assertEquals(pos, (Integer) ADParam.ADItemStaus_Closed, status.get(pos));
                assertTrue(pos + results, results.contains(pos + ":SUCCESS"));
                assertTrue(pos + results, results.contains(pos + ":click"));
            }
        }
    }

    @Test
    public void headlineLoadsOpensAndClosesEveryType() {
        run("Headline", new String[]{"headline_splash", "headline_plaque", "headline_plaque_video", "headline_banner",
                        "headline_yuans", "headline_nat_splash", "headline_nat_banner", "headline_nat_plaque", "headline_msg"},
                new String[]{"headline_video", "headline_msg_splash"});
    }

    @Test
    public void qpayLoadsOpensAndClosesEveryTypeAndFailsSplash() {
        run("Qpay", new String[]{"qpay_msg", "qpay_icon", "qpay_mini_video", "qpay_banner"},
                new String[]{"qpay_plaque", "qpay_plaque_video", "qpay_video"});
        // Qpay gives no splash: its load ends with the status set to LoadFail.
        ADManager.getInstance().loadAD("qpay_splash");
        idle();
        assertEquals((Integer) ADParam.ADItemStaus_LoadFail, status.get("qpay_splash"));
    }

    @Test
    public void kuaiShouLoadsOpensAndClosesItsInterstitialVideoAndMsg() {
        run("KuaiShou", new String[]{"ks_plaque", "ks_plaque_video"}, new String[]{"ks_video", "ks_msg"});
    }

    @Test
    public void headlineNatBannerAndPlaqueShowInTheSelfRenderedViewsWithTheirPictures() {
        // Both native positions are loaded before either one is opened.
        ADManager.getInstance().loadAD("headline_nat_banner");
        ADManager.getInstance().loadAD("headline_nat_plaque");
        idle();
        ADManager.getInstance().openAD("headline_nat_banner");
        idle();
        NativeBannerView banner = (NativeBannerView) SDKManager.getInstance().getLayout("natBanner").getChildAt(0);
        assertEquals("Headline natBanner ad", banner.titleView.getText().toString());
        // The picture is set after the open returns, so waitFor polls until the icon drawable
        // appears.
        waitFor(() -> banner.iconView.getDrawable() != null);
        banner.closeView.performClick();
        idle();
        assertEquals((Integer) ADParam.ADItemStaus_Closed, status.get("headline_nat_banner"));

        ADManager.getInstance().openAD("headline_nat_plaque");
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The plaque opens in a dialog, and the first child of the dialog's content view is the
        // NativePlaqueView.
        NativePlaqueView plaque = (NativePlaqueView) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("Headline natPlaque ad", plaque.titleView.getText().toString());
        waitFor(() -> plaque.bigImageView.getDrawable() != null && plaque.iconView.getDrawable() != null);
        ADManager.getInstance().closeAD("headline_nat_plaque");
        idle();
        assertFalse(dialog.isShowing());
        // No click string appears because no view was tapped, so results holds just the two opens.
        assertEquals(Arrays.asList("headline_nat_banner:SUCCESS", "headline_nat_plaque:SUCCESS"), results);
    }

    @Test
    public void rewardedVideoClosedBeforeItsRewardFailsTheOpen() {
        ADManager.getInstance().loadAD("headline_video");
        idle();
        ADManager.getInstance().openAD("headline_video");
        idle();
        // The close is tapped without first idling past the reward time. The result is therefore
        // FAIL, while the status still ends as Closed.
        clickClose(placeholder("Headline"));
        idle();
        assertEquals(Arrays.asList("headline_video:FAIL"), results);
        assertEquals((Integer) ADParam.ADItemStaus_Closed, status.get("headline_video"));
    }

    @Test
    public void aLoadWithoutCodeFailsAndAnUnloadedAdDoesNotOpen() {
        // Replacing that code entry with an empty string makes the next headline_banner load fail.
        NativeHost.adCfg = NativeHost.adCfg.replace("\"code\": \"5000001104\"", "\"code\": \"\"");
        ADManager.getInstance().loadAD("headline_banner");
        idle();
        assertEquals((Integer) ADParam.ADItemStaus_LoadFail, status.get("headline_banner"));
        assertFalse(ADManager.getInstance().isADReady("headline_banner"));
        HashMap<String, String> map = new HashMap<>();
        map.put("id", "9999");
        map.put("type", "plaque");
        map.put("positionName", "headline_plaque");
        // openPlaque is called directly, with a param that was never loaded and a null second
        // argument. It must report FAIL through the callback.
        new HeadlineAgent().openPlaque(new ADParam(map), null);
        assertEquals(Arrays.asList("headline_plaque:FAIL"), results);
    }
}
