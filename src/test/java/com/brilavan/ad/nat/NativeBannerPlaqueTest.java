/*
 * Opens the loaded msg ad through ADManager under the banner and plaque positions, which differ
 * from "msg" only in subStyle. It then checks what the host's layouts hold: sizes, which buttons
 * show, how the text is arranged, the shine on the banner's second button, and closing. Two more
 * tests build the views directly from one loaded ad and change subStyle in its params between
 * views. They check the banner height and the plaque layout for every subStyle.
 */
package com.brilavan.ad.nat;

import static com.brilavan.ad.nat.AdViews.load;
import static com.brilavan.ad.nat.AdViews.text;
import static com.brilavan.ad.nat.AdViews.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import com.brilavan.ad.common.ADManager;
import com.brilavan.ad.common.ADParam;
import com.brilavan.ad.common.SDKManager;
import com.brilavan.core.kinetic.jni.ADNative;
import com.brilavan.mediation.ad.manager.R;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Msg ads opened as a banner (MixNativeBannerView) and as a plaque (NewNativePlaqueView). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class NativeBannerPlaqueTest {
    private Activity activity;

    @Before
    public void start() {
        activity = AdViews.start();
    }

    /** The GDT msg ad loaded for "msg", as the views get it. */
    private static NativeAdData loadedAd() {
        // The ad is loaded under the "msg" position, so it carries subStyle 0 until a test
        // overwrites it.
        return (NativeAdData) SDKManager.getInstance().getNativeData(load("msg"));
    }

    @Test
    public void msgAdOpensAsBannerWithItsShineAndCloses() {
        ADParam param = load("msg_banner");
        // openAD returns once the open is accepted; the view reaches the banner layout later on
        // the main looper, which is why the next step waits.
        assertTrue(ADManager.getInstance().openAD("msg_banner", 0, 0, 0, 0));
        FrameLayout bannerLayout = SDKManager.getInstance().getLayout("banner");
        waitFor(() -> bannerLayout.getChildCount() == 1 && param.getStatus() == ADParam.ADItemStaus_Opened);
        MixNativeBannerView banner = (MixNativeBannerView) bannerLayout.getChildAt(0);
        // subStyle 4: 150dp high, the second button under the texts, the picture in the room the texts leave
        assertEquals(150, banner.rootLayout.getLayoutParams().height);
        assertEquals(View.GONE, banner.buttonView.getVisibility());
        assertEquals("Open", banner.secondButtonView.getTxt().getText().toString());
        assertEquals("GDT native ad 1", banner.titleView.getText().toString());
        // The picture gets the screen width less 120 px: 360 - 120 = 240.
        assertEquals(360 - 120, banner.bigImage.getLayoutParams().width);
        // the shine sweeps once the button has been laid out
        banner.measure(View.MeasureSpec.makeMeasureSpec(360, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(150, View.MeasureSpec.EXACTLY));
        banner.layout(0, 0, 360, 150);
        banner.getViewTreeObserver().dispatchOnPreDraw();
        MyBadgeView shine = banner.secondButtonView.badgeView;
        // running alone is not enough; a non-zero offsetX shows the stripe has actually moved.
        waitFor(() -> shine.running && shine.offsetX != 0);

        banner.closeImage.performClick();
        // Closing must both remove the view from the layout and move the param to the closed
        // status.
        waitFor(() -> bannerLayout.getChildCount() == 0 && param.getStatus() == ADParam.ADItemStaus_Closed);
    }

    @Test
    public void bannerHeightAndButtonFollowTheSubStyle() {
        // Heights in px for subStyle 0 to 4, because mdpi makes dp equal px; only subStyle 4 hides
        // the main button.
        int[] heights = {50, 80, 100, 120, 150};
        NativeAdData data = loadedAd();
        for (int subStyle = 0; subStyle <= 4; subStyle++) {
            // The same param is reused for every view, and each new view reads subStyle from its
            // params in initData.
            data.getADParam().getParams().put("subStyle", "" + subStyle);
            MixNativeBannerView banner = new MixNativeBannerView(activity);
            banner.initData(data);
            assertEquals(heights[subStyle], banner.rootLayout.getLayoutParams().height);
            assertEquals(subStyle == 4 ? View.GONE : View.VISIBLE, banner.buttonView.getVisibility());
        }
    }

    @Test
    public void msgAdOpensAsPlaqueAndClosesByItsButton() {
        load("msg_plaque");
        assertTrue(ADManager.getInstance().openAD("msg_plaque", 0, 0, 0, 0));
        FrameLayout plaqueLayout = SDKManager.getInstance().getLayout("plaque");
        waitFor(() -> plaqueLayout.getChildCount() == 1);
        NewNativePlaqueView plaque = (NewNativePlaqueView) plaqueLayout.getChildAt(0);
        // subStyle 3: no title row, the title leads the text
        assertEquals(R.layout.native_plaque_dialog3, plaque.layoutRes);
        assertEquals("GDT native ad 1  Placement gdt_msg", text(plaque, R.id.dialog_text));
        assertEquals("Open", text(plaque, R.id.dialog_btn));
        // a picture under 250 px high gets a 5:4 frame over its blurred copy, and the ad badge
        RatioFrameLayout media = plaque.findViewById(R.id.media_layout);
        assertEquals(1.25f, media.ratio, 1e-6);
        assertEquals(3, media.getChildCount());
        // the close button shows 2 s after the plaque
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(View.VISIBLE, plaque.closeView.getVisibility());

        // the host hears of the close (the plaque holds the param of the open call)
        plaque.closeView.performClick();
        // isAdOpen turning false shows that the host heard of the close, not just that the view
        // left the layout.
        waitFor(() -> plaqueLayout.getChildCount() == 0 && !ADNative.isAdOpen("msg_plaque"));
        assertNull(SDKManager.getInstance().plaqueView);
    }

    @Test
    public void plaqueLayoutFollowsTheSubStyle() {
        // The array is indexed by subStyle: 0 and 8 both give dialog8, and 1 to 7 each give the
        // dialog of the same number.
        int[] layouts = {R.layout.native_plaque_dialog8, R.layout.native_plaque_dialog1, R.layout.native_plaque_dialog2,
                R.layout.native_plaque_dialog3, R.layout.native_plaque_dialog4, R.layout.native_plaque_dialog5,
                R.layout.native_plaque_dialog6, R.layout.native_plaque_dialog7, R.layout.native_plaque_dialog8};
        NativeAdData data = loadedAd();
        for (int subStyle = 0; subStyle <= 8; subStyle++) {
            data.getADParam().getParams().put("subStyle", "" + subStyle);
            NewNativePlaqueView plaque = new NewNativePlaqueView(activity, data, null);
            assertEquals(layouts[subStyle], plaque.layoutRes);
            // Only subStyles 3 and 6 drop the title row and put the title in front of the text,
            // joined by two spaces.
            boolean titleInText = subStyle == 3 || subStyle == 6;
            assertEquals(titleInText ? "GDT native ad 1  Placement gdt_msg" : "Placement gdt_msg", text(plaque, R.id.dialog_text));
            assertEquals(titleInText, plaque.findViewById(R.id.title_text) == null);
        }
    }
}
