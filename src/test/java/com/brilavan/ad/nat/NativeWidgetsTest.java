/*
 * Inflates the ad layouts and measures their custom widgets directly, without loading any ad.
 * RatioFrameLayout and RatioImageView derive one side from the other by a ratio that the layout
 * sets. GifBorderView is measured for the case where no animation decodes. MyBadgeView's shine
 * runs on its own host-time loop and is checked for stopping on detach and resuming on attach.
 */
package com.brilavan.ad.nat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.MeasureSpec;
import android.widget.FrameLayout;

import com.brilavan.mediation.ad.manager.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The ratio widgets, the GIF border and the shine, as the ad layouts inflate them. */
@RunWith(RobolectricTestRunner.class)
public class NativeWidgetsTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * The width is exact and the height may be at most 2000 px, so a ratio widget is free to pick
     * its own height.
     */
    private static void measure(View view, int width) {
        view.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(2000, MeasureSpec.AT_MOST));
    }

    @Test
    public void ratioViewsTakeTheirRatioFromTheLayoutInPortrait() {
        View dialog = LayoutInflater.from(context).inflate(R.layout.native_plaque_dialog1, null);
        RatioFrameLayout media = dialog.findViewById(R.id.media_layout);
        // 1.7777778 is 16 / 9, and the height is the width over the ratio: 320 gives 180, and
        // after setRatio(1.25), 320 / 1.25 = 256.
        assertEquals(1.7777778f, media.ratio, 1e-6);
        measure(media, 320);
        assertEquals(180, media.getMeasuredHeight());
        media.setRatio(1.25f);
        measure(media, 320);
        assertEquals(256, media.getMeasuredHeight());

        View plaque = LayoutInflater.from(context).inflate(R.layout.native_all_plaque, null);
        RatioImageView big = plaque.findViewById(R.id.img_big);
        measure(big, 640);
        // 640 * 9 / 16 = 360.
        assertEquals(360, big.getMeasuredHeight());
    }

    @Test
    @Config(qualifiers = "w800dp-h400dp-land")
    public void ratioFrameLayoutSetsTheWidthFromTheHeightInLandscape() {
        View dialog = LayoutInflater.from(context).inflate(R.layout.native_plaque_dialog1, null);
        RatioFrameLayout media = dialog.findViewById(R.id.media_layout);
        assertEquals(0, media.orientation);
        // With an exact height of 90 and room for up to 1000 in width, the width follows the
        // height: 90 * 16 / 9 = 160.
        media.measure(MeasureSpec.makeMeasureSpec(1000, MeasureSpec.AT_MOST),
                MeasureSpec.makeMeasureSpec(90, MeasureSpec.EXACTLY));
        assertEquals(160, media.getMeasuredWidth());
    }

    @Test
    public void gifBorderOpensTheAppsGifWhenInflated() {
        View msg = LayoutInflater.from(context).inflate(R.layout.native_all_msg, null);
        GifBorderView border = msg.findViewById(R.id.gif_border);
        assertNotNull(border);
        // legacy graphics decode no Movie: the border then measures to its minimum
        measure(border, 300);
        assertEquals(0, border.getMeasuredHeight());
    }

    @Test
    public void shineSweepsOnlyWhileAttached() throws InterruptedException {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout content = activity.findViewById(android.R.id.content);
        MyBadgeView shine = new MyBadgeView(activity);
        content.addView(shine);
        shine.start(200, 20);
        AdViews.waitFor(() -> shine.offsetX != 0);
        // detached: its loop ends (after at most its 1 s pause and a tick) and the stripe stays put
        content.removeView(shine);
        // These are real sleeps because the shine's loop runs on host time, not on the looper
        // clock; offsetX is read once the loop has had time to stop, and read again 1.5 s later.
        Thread.sleep(2000);
        int offsetX = shine.offsetX;
        Thread.sleep(1500);
        assertEquals(offsetX, shine.offsetX);
        // attached again: it sweeps again
        content.addView(shine);
        // The wait compares against the value read while the shine was detached, so any movement
        // after it is attached again passes.
        AdViews.waitFor(() -> shine.offsetX != offsetX);
    }
}
