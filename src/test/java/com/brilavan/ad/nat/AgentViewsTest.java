package com.brilavan.ad.nat;

import static com.brilavan.ad.nat.AdViews.ad;
import static com.brilavan.ad.nat.AdViews.load;
import static com.brilavan.ad.nat.AdViews.text;
import static com.brilavan.ad.nat.AdViews.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.brilavan.ad.common.ADParam;
import com.brilavan.ad.common.ADRender;
import com.brilavan.mediation.ad.manager.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** The views an agent draws its native ad with, and the host's self-render API. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class AgentViewsTest {
    private Activity activity;

    @Before
    public void start() {
        activity = AdViews.start();
    }

    @Test
    public void hostRendersTheLoadedAdItself() {
        ADRender render = ADRender.create("msg");
        render.load();
        waitFor(() -> render.getNativeData() != null);
        NativeData data = render.getNativeData();
        assertEquals("msg", data.getADParam().getPositionName());
        FrameLayout hostView = new FrameLayout(activity);
        activity.addContentView(hostView, new FrameLayout.LayoutParams(-1, 200));
        data.registerView(hostView, new ArrayList<>(Collections.singletonList(hostView)), (FrameLayout.LayoutParams) null);
        assertEquals(1, hostView.getChildCount());
        assertTrue(data.getADParam().selfShowed);
    }

    @Test
    public void bannerAndPlaqueViewsShowTheAdAndClose() {
        NativeAdData data = ad(load("msg"), "/wide.png");
        data.setIconBitmapUrl(AdViews.url("/tall.png"));
        FrameLayout parent = new FrameLayout(activity);
        activity.addContentView(parent, new FrameLayout.LayoutParams(-1, -1));
        NativeBannerView banner = new NativeBannerView(activity);
        parent.addView(banner);
        banner.renderView(data, true, true);
        assertEquals("Get", banner.buttonView.getText().toString());
        assertEquals(View.VISIBLE, banner.buttonView.getVisibility());
        waitFor(() -> banner.iconView.getDrawable() != null);
        boolean[] closed = {false};
        banner.setClickCloseListener(() -> closed[0] = true);
        banner.closeView.performClick();
        assertTrue(closed[0]);
        assertNull(banner.getParent());

        NativePlaqueView plaque = new NativePlaqueView(activity);
        plaque.renderView(data, 300, 400);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Ad title", plaque.titleView.getText().toString());
        waitFor(() -> plaque.bigImageView.getDrawable() != null);
        plaque.closeView.performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void msgViewsFillFromTheAdAndFollowTheDownload() {
        ADParam param = load("msg");
        NativeAdData data = ad(param, "/wide.png", "/tall.png");
        NativeMsgView msg = new NativeMsgView(activity, NativeMsgView.NATIVE_MAG_ALL_NO_TYPE);
        param.getParams().put("width", "360");
        msg.renderView(data, param);
        // 4:3 from the width; both pictures side by side once loaded
        assertEquals(270, msg.getLayoutParams().height);
        waitFor(() -> ((FrameLayout) msg.mediaViewContainer).getChildCount() == 1
                && ((android.view.ViewGroup) msg.mediaViewContainer.getChildAt(0)).getChildCount() == 2);
        assertEquals("Ad description", text(msg, R.id.tv_desc));
        data.getDownloadListener().downloadActive(40);
        assertEquals("下载40%", text(msg, R.id.tv_action));
        data.getDownloadListener().appInstalled();
        assertEquals("点击打开", text(msg, R.id.tv_action));

        Bitmap picture = Bitmap.createBitmap(320, 180, Bitmap.Config.ARGB_8888);
        NativeFullScreenView full = new NativeFullScreenView(activity);
        full.renderView(data, picture);
        // the big picture takes 90% of the screen width at 16:9, the button 80%
        assertEquals(324, full.bigImageView.getLayoutParams().width);
        assertEquals(182, full.bigImageView.getLayoutParams().height);
        assertEquals(288, full.buttonView.getLayoutParams().width);
        assertNotNull(((ImageView) full.iconView).getDrawable());

        NativeMsgWithMainPicture main = new NativeMsgWithMainPicture(activity);
        HashMap<String, String> at = new HashMap<>(param.getParams());
        at.put("width", "320");
        main.renderView(data, new ADParam(at), Collections.singletonList(picture));
        assertEquals(180, main.getLayoutParams().height);
        assertNotNull(main.bigImageView.getDrawable());
    }
}
