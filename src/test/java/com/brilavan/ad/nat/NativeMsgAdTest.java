/*
 * Drives the msg position through AdNativeRend in two ways. ADManagerNative.openAd takes a JSON of
 * the loaded param plus the game's place, and the renderer's open methods are also called
 * directly. The tests check where each of the four styles sits in the host's msg layout and how
 * sizes shrink to fit the room below y on a 360x640 px screen. They also check that one open uses
 * up the loaded pictures, and how picture loading treats missing or unreachable pictures. Every
 * open therefore needs a fresh load() or pictures put back in bitmapMap first.
 */
package com.brilavan.ad.nat;

import static com.brilavan.ad.nat.AdViews.load;
import static com.brilavan.ad.nat.AdViews.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.brilavan.ad.common.ADManager;
import com.brilavan.ad.common.ADManagerNative;
import com.brilavan.ad.common.ADParam;
import com.brilavan.ad.common.SDKManager;
import com.brilavan.mediation.ad.manager.R;
import com.qq.e.ads.nativ.widget.NativeAdContainer;

import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** Msg ads drawn by AdNativeRend, opened at x, y, w, h on a 360x640 px screen. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class NativeMsgAdTest {
    private FrameLayout msgLayout;

    @Before
    public void start() {
        AdViews.start();
        // The msg layout is fetched once per test; every view below is looked up inside it by id.
        msgLayout = SDKManager.getInstance().getLayout("msg");
    }

    /**
     * This works only for views placed directly in a FrameLayout, which every use here relies on.
     */
    private static FrameLayout.LayoutParams params(View view) {
        return (FrameLayout.LayoutParams) view.getLayoutParams();
    }

    @Test
    public void msgAdOpensInEachStyleAtItsPlaceAndCloses() throws Exception {
        // subStyle 0..3 from the game's open call: all-type, bottom button (full screen), main picture, right bottom
        int[] ids = {R.id.dn_id_msg_Bottom, R.id.dn_id_msg_FullScreen, R.id.dn_id_msg_MainPicture, R.id.dn_id_msg_RightBottom};
        for (int style = 0; style < 4; style++) {
            // A fresh load every round, because the previous round's open used up the pictures.
            ADParam param = load("msg");
            // The JSON starts from the loaded param's own params, so the open refers to that ad,
            // and adds the style with width 300 at x 30, y 100.
            JSONObject open = new JSONObject(param.getParams()).put("subStyle", "" + style)
                    .put("width", "300").put("height", "0").put("x", "30").put("y", "100");
            ADManagerNative.openAd(open.toString());
            int id = ids[style];
            waitFor(() -> msgLayout.findViewById(id) != null && param.getStatus() == ADParam.ADItemStaus_Opened);
            View view = msgLayout.findViewById(id);
            // The full-screen style is not checked against the requested place; the other three
            // must sit at width 300, left 30, top 100.
            if (style != 1) {
                assertEquals(Arrays.asList(300, 30, 100), Arrays.asList(params(view).width, params(view).leftMargin, params(view).topMargin));
            }
            if (style == 0) {
                assertEquals("GDT native ad 1", AdViews.text(view, R.id.tv_tittle));
                assertEquals("Open", AdViews.text(view, R.id.tv_action));
                assertNotNull(((android.widget.ImageView) view.findViewById(R.id.img_big)).getDrawable());
            }
            // the agent's register listener bound the ad to the view
            assertTrue(((ViewGroup) view).getChildAt(0) instanceof NativeAdContainer);
            // Even styles close through their own close image and odd ones through ADManager, so
            // both paths are covered; either path must remove the view, mark the param closed and
            // drop it from viewMap.
            if (style % 2 == 0) {
                view.findViewById(R.id.img_close).performClick();
            } else {
                ADManager.getInstance().closeAD("msg");
            }
            waitFor(() -> msgLayout.findViewById(id) == null && param.getStatus() == ADParam.ADItemStaus_Closed);
            assertNull(AdNativeRend.getInstance().viewMap.get(param));
        }
    }

    @Test
    public void sizeAndPlaceFollowTheScreen() {
        ADParam param = load("msg");
        NativeData data = SDKManager.getInstance().getNativeData(param);
        AdNativeRend rend = AdNativeRend.getInstance();
        Bitmap picture = rend.bitmapMap.get(param).get(0);
        // too low for its width: the square shrinks to the room below y and is centred
        rend.openAllTypeMsg(data, 300, 0, 0, 500);
        View view = msgLayout.findViewById(R.id.dn_id_msg_Bottom);
        assertEquals(Arrays.asList(140, 140, 110, 500), Arrays.asList(params(view).width, params(view).height, params(view).leftMargin, params(view).topMargin));
        // 4:3 and 16:9 keep their shape in that room
        rend.bitmapMap.put(param, Arrays.asList(picture));
        rend.openRightBottomMsg(data, 300, 0, 0, 500);
        view = msgLayout.findViewById(R.id.dn_id_msg_RightBottom);
        // 186 by 139 keeps 4:3 within the 140 px left, and (360 - 186) / 2 = 87.
        assertEquals(Arrays.asList(186, 139, 87), Arrays.asList(params(view).width, params(view).height, params(view).leftMargin));
        rend.bitmapMap.put(param, Arrays.asList(picture));
        rend.openMainPictureMsg(data, 300, 0, 0, 500);
        view = msgLayout.findViewById(R.id.dn_id_msg_MainPicture);
        // 248 by 139 keeps 16:9, and (360 - 248) / 2 = 56.
        assertEquals(Arrays.asList(248, 139, 56), Arrays.asList(params(view).width, params(view).height, params(view).leftMargin));
        // below the screen: a toast and nothing drawn
        rend.bitmapMap.put(param, Arrays.asList(picture));
        // y 700 lies past the bottom of the 640 px screen.
        rend.openAllTypeMsg(data, 300, 0, 0, 700);
        assertEquals("y值大于屏幕高", ShadowToast.getTextOfLatestToast());
        assertNull(msgLayout.findViewById(R.id.dn_id_msg_Bottom));
        // the pictures serve one open: a second one without a new load draws nothing
        rend.openAllTypeMsg(data, 300, 0, 0, 100);
        assertNull(msgLayout.findViewById(R.id.dn_id_msg_Bottom));
    }

    @Test
    public void everyPictureIsKeptAndOneThatCannotBeHadFailsTheLoad() throws Exception {
        ADParam param = load("msg");
        assertEquals(1, AdNativeRend.getInstance().bitmapMap.get(param).size());
        assertEquals(ADParam.ADItemStaus_LoadSuccess, param.getStatus());
        // a second picture and a missing one: both pictures kept, the load still good
        NativeData data = SDKManager.getInstance().getNativeData(param);
        // The null entry is the missing picture and the icon URL is the second real one; the null
        // is skipped, so two bitmaps remain and the load still counts as a success.
        data.getImageList().addAll(Arrays.asList(null, data.getIconUrl()));
        // Removing the entry first lets the wait below see the reload finish, not the earlier
        // result.
        AdNativeRend.getInstance().bitmapMap.remove(param);
        AdNativeRend.getInstance().loadNativeAdResource(param);
        waitFor(() -> AdNativeRend.getInstance().bitmapMap.get(param) != null);
        assertEquals(2, AdNativeRend.getInstance().bitmapMap.get(param).size());
        assertEquals(ADParam.ADItemStaus_LoadSuccess, param.getStatus());
        // the ad stand-ins' pictures pointed at a port nobody serves
        Application app = RuntimeEnvironment.getApplication();
        // The changed metadata makes the next load fetch its pictures from a port that refuses the
        // connection, so the picture step fails the whole load.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData
                .putString("AD_PICTURE_BASE", AdViews.refused());
        int id = ADManager.getInstance().loadAD("draw_msg");
        // getAdParamById can return null until the host has created the param, hence the null
        // check before the status is read.
        waitFor(() -> SDKManager.getInstance().getAdParamById(id) != null
                && SDKManager.getInstance().getAdParamById(id).getStatus() == ADParam.ADItemStaus_LoadFail);
    }
}
