/*
 * Drives the lucky-draw page from start to finish under Robolectric. The game activity opens the
 * page through WbLuckyDrawWeb, and the test builds the started WbWebDrawActivity from the captured
 * intent. It then checks the web view's load, bridge and layout, the device params handed to the
 * page, and the msg ad's open, result and close. It ends with the goback teardown and a reopen
 * that loads the page named in the intent data. The steps share one page and one ad layout, so
 * their order matters: each ad is loaded before it is opened, and closed before the next one
 * opens.
 */
package com.selnoVio.draw;

import static com.brilavan.ad.nat.AdViews.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.FrameLayout;

import com.brilavan.ad.common.SDKManager;
import com.brilavan.ad.nat.AdNativeRend;
import com.brilavan.ad.nat.AdViews;
import com.brilavan.mediation.ad.manager.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowWebView;

/**
 * The lucky-draw page served on 127.0.0.1 (AdViews.PAGE). Robolectric's WebView runs no script:
 * AdViews.runPage makes the page's bridge calls, and the test makes the others a page makes.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class LuckyDrawPageTest {

    @Test
    public void pageOpensItsAdsGetsTheResultsAndCloses() throws Exception {
        Activity game = AdViews.start();
        String url = AdViews.url("/draw.html");
        // openDrawWeb only asks for the activity; Robolectric records the intent instead of
        // launching it, so the next line takes it and the test builds the activity itself.
        WbLuckyDrawWeb.getInstance(game, url).openDrawWeb();
        Intent started = shadowOf(game).getNextStartedActivity();
        assertEquals(WbWebDrawActivity.class.getName(), started.getComponent().getClassName());
        // setup() runs create, start, postCreate, resume and visible, so the web view has loaded
        // and been attached before the asserts below.
        ActivityController<WbWebDrawActivity> controller = Robolectric.buildActivity(WbWebDrawActivity.class, started).setup();
        WbWebDrawActivity page = controller.get();
        assertNull(page.getActionBar());
        WbDrawWebView web = page.webDraw.webView;
        ShadowWebView shadowWeb = shadowOf(web);
        assertEquals(url, shadowWeb.getLastLoadedUrl());
        // The page reaches Java under the bridge name wbJavaFunc, and the bridge object is the web
        // view itself.
        assertSame(web, shadowWeb.getJavascriptInterface("wbJavaFunc"));
        assertSame(page.findViewById(R.id.webViewContainer), web.getParent());

        JSONObject params = new JSONObject(web.getParams());
        assertEquals(RuntimeEnvironment.getApplication().getPackageName(), params.getString("package"));
        // 360x640 follows from the @Config qualifiers: 360dp by 640dp at mdpi, where one dp is one
        // pixel.
        assertEquals("360x640", params.getString("resolution"));
        // Ad state reaches the page as a JSON string, not a boolean, and nothing has been loaded
        // for draw_msg yet.
        assertEquals("{\"isReady\":false}", web.isAdReady("draw_msg"));
        // a page on another site that the draw page links to gets no device params
        shadowWeb.getWebViewClient().onPageStarted(web, "http://other.example/", null);
        assertEquals("{}", web.getParams());

        // the page's msg ad, once loaded: opened below the title bar, the result back to the page
        AdViews.load("draw_msg");
        assertEquals("{\"isReady\":true}", web.isAdReady("draw_msg"));
        AdViews.runPage(web, url);
        FrameLayout msgLayout = SDKManager.getInstance().getLayout("msg");
        // The ad view may be added after runPage returns, so the layout is polled rather than
        // checked once.
        waitFor(() -> msgLayout.getChildCount() == 1);
        assertSame(page, SDKManager.getInstance().getCurrentActivity());
        FrameLayout.LayoutParams at = (FrameLayout.LayoutParams) msgLayout.getChildAt(0).getLayoutParams();
        assertEquals(36, at.leftMargin);
        // 40dp for the title bar (the web view) and 40dp more (the activity)
        assertEquals((int) (40 + 0.1f * web.screenHeight) + 40, at.topMargin);
        waitFor(() -> shadowWeb.getLastLoadedUrl().startsWith("javascript:NativeBridge.onAdOpenResult"));
        // The pattern strips everything up to the first parenthesis and the final one, so
        // javascript:NativeBridge.onAdOpenResult({...}) leaves just {...} for JSONObject.
        JSONObject result = new JSONObject(shadowWeb.getLastLoadedUrl().replaceAll("^[^(]*\\(|\\)$", ""));
        assertEquals(0, result.getInt("result"));
        assertEquals("draw_msg", result.getString("positionName"));
        // Closing goes by position name and must empty the msg layout, which is polled like the
        // open.
        web.closeAd("draw_msg");
        waitFor(() -> msgLayout.getChildCount() == 0);
        // a msg ad the page opens by name: its result, which comes back at once, reaches the page too
        AdViews.load("msg");
        web.openAd("msg");
        // Each callback overwrites the last loaded URL, so the check only looks for this ad's
        // positionName in it.
        waitFor(() -> shadowWeb.getLastLoadedUrl().contains("\"positionName\":\"msg\""));

        // the page's goback(): closed, told, finished
        web.goback();
        // goback finishes the activity, seen here as isFinishing turning true.
        waitFor(page::isFinishing);
        assertTrue(shadowWeb.wasDestroyCalled());
        // The singleton must drop its reference to the closed page's holder.
        assertEquals(null, WbLuckyDrawWeb.instance.webDraw);

        // opened again with a page named in its data: that page loads
        String other = AdViews.url("/draw.html?again");
        started.setData(Uri.parse("draw://open?openUrl=" + Uri.encode(other)));
        page = Robolectric.buildActivity(WbWebDrawActivity.class, started).setup().get();
        assertEquals(other, shadowOf(page.webDraw.webView).getLastLoadedUrl());
    }
}
