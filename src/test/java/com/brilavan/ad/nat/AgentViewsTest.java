/*
 * Checks the views that draw a loaded msg ad when they are used directly, outside the open flow.
 * One test lets the host take the native data through ADRender and register its own container. The
 * other builds NativeMsgView, NativeFullScreenView and NativeMsgWithMainPicture from one loaded ad
 * and checks their sizes on the 360x640 px screen the qualifiers give. It also checks how the
 * message view's button follows download callbacks.
 */
package com.brilavan.ad.nat;

import static com.brilavan.ad.nat.AdViews.load;
import static com.brilavan.ad.nat.AdViews.text;
import static com.brilavan.ad.nat.AdViews.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.widget.FrameLayout;

import com.brilavan.ad.common.ADParam;
import com.brilavan.ad.common.ADRender;
import com.brilavan.ad.common.SDKManager;
import com.brilavan.mediation.ad.manager.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The msg views an agent's native ad is drawn with, and the host's self-render API. */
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
        // load() returns before the ad is ready; the native data appears only once the host's load
        // has completed.
        waitFor(() -> render.getNativeData() != null);
        NativeData data = render.getNativeData();
        assertEquals("msg", data.getADParam().getPositionName());
        FrameLayout hostView = new FrameLayout(activity);
        activity.addContentView(hostView, new FrameLayout.LayoutParams(-1, 200));
        // The null is cast so that the call resolves to the overload taking
        // FrameLayout.LayoutParams; the host view serves as both the container and the only
        // clickable view.
        data.registerView(hostView, new ArrayList<>(Collections.singletonList(hostView)), (FrameLayout.LayoutParams) null);
        assertEquals(1, hostView.getChildCount());
        assertTrue(data.getADParam().selfShowed);
    }

    @Test
    public void msgViewsFillFromTheAdAndFollowTheDownload() {
        ADParam param = load("msg");
        NativeAdData data = (NativeAdData) SDKManager.getInstance().getNativeData(param);
        NativeMsgView msg = new NativeMsgView(activity, NativeMsgView.NATIVE_MAG_ALL_NO_TYPE);
        // renderView reads the width from the param's params map when it sizes the view: 360 * 3 /
        // 4 = 270.
        param.getParams().put("width", "360");
        msg.renderView(data, param);
        // 4:3 from the width; the ad's picture once loaded
        assertEquals(270, msg.getLayoutParams().height);
        waitFor(() -> msg.bigImageView.getDrawable() != null);
        assertEquals("Placement gdt_msg", text(msg, R.id.tv_desc));
        // The download listener rewrites the action button text: progress 40 shows a percentage,
        // and the installed callback replaces it with the open prompt.
        data.getDownloadListener().downloadActive(40);
        assertEquals("下载40%", text(msg, R.id.tv_action));
        data.getDownloadListener().appInstalled();
        assertEquals("点击打开", text(msg, R.id.tv_action));

        // the ad's picture as AdNativeRend loaded it
        Bitmap picture = AdNativeRend.getInstance().bitmapMap.get(param).get(0);
        NativeFullScreenView full = new NativeFullScreenView(activity);
        full.renderView(data, picture);
        // the big picture takes 90% of the screen width at 16:9, the button 80%
        assertEquals(324, full.bigImageView.getLayoutParams().width);
        assertEquals(182, full.bigImageView.getLayoutParams().height);
        assertEquals(288, full.buttonView.getLayoutParams().width);
        waitFor(() -> full.iconView.getDrawable() != null);

        NativeMsgWithMainPicture main = new NativeMsgWithMainPicture(activity);
        // The copy carries width 320 and leaves the loaded param's own map untouched; 320 * 9 / 16
        // = 180 is the height asserted below.
        HashMap<String, String> at = new HashMap<>(param.getParams());
        at.put("width", "320");
        main.renderView(data, new ADParam(at), Collections.singletonList(picture));
        assertEquals(180, main.getLayoutParams().height);
        assertNotNull(main.bigImageView.getDrawable());
    }
}
