/*
 * Tests the in-app web pages (the full-screen AppWebView, the notice WebDialog and the promo
 * PsWebView) together with WebUtil's launchers. A LocalServer serves a page and an APK, so each
 * page can be loaded and each confirmed download traced to a real GET request. The tests take the
 * JavaScript bridges and WebViewClient from the shadowed WebView and call them directly. They
 * check that results reach the activity result, the native host or new intents, and that pages
 * from another origin get nothing.
 */
package com.brilavan.core.kinetic.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.webkit.DownloadListener;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import com.brilavan.core.common.LocalServer;
import com.brilavan.core.common.utils.Base64Util;
import com.brilavan.core.kinetic.R;
import com.brilavan.core.kinetic.api.CoreManager;
import com.brilavan.core.kinetic.common.param.Utils;
import com.brilavan.host.NativeHost;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class WebPagesTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private Activity host;
    private LocalServer server;

    @Before
    public void setUp() throws Exception {
        Utils.setContext(app);
        LocalServer.resetState();
        // One server for both resources; its request log shows whether a confirmed download was
        // actually fetched.
        server = new LocalServer().serve("/page.html", 200, "text/html", "<html></html>".getBytes())
                .serve("/app.apk", 200, "application/vnd.android.package-archive", new byte[1000]);
        host = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        server.close();
    }

    private Intent started() {
        // Pending main-looper work runs first, so a launch posted to the looper is captured; null
        // means nothing was started.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(host).getNextStartedActivity();
    }

    /** Confirms the latest download dialog (shown), then waits for the file to be fetched. */
    private void confirmDownload() throws InterruptedException {
        assertTrue(ShadowAlertDialog.getLatestDialog().isShowing());
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Passes once the server has logged a GET for the APK; await polls because the fetch
        // happens off the test thread.
        LocalServer.await(() -> server.requests.stream().anyMatch(r -> r.startsWith("GET /app.apk")));
    }

    @Test
    public void webPageActivityShowsPageAndAnswersItsScript() throws Exception {
        String url = server.url("/page.html");
        WebUtil.getInstance().openDialogWebView(host, url, "Title", "Activity");
        // The page activity is built from the intent WebUtil started, so its extras carry the URL,
        // the title and the flag.
        AppWebView page = Robolectric.buildActivity(AppWebView.class, started()).setup().get();
        assertNull(page.getActionBar());
        WebView web = page.findViewById(R.id.dialog_webview);
        assertEquals(url, shadowOf(web).getLastLoadedUrl());
        assertEquals("Title", ((TextView) page.findViewById(R.id.dialog_title)).getText().toString());
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, web.getSettings().getMixedContentMode());

        // The bridge registered under this name is the object the page's script calls; calling its
        // methods here has the same effect.
        AppWebView.JsBridge js = (AppWebView.JsBridge) shadowOf(web).getJavascriptInterface("wb_js_object");
        js.giveReward("10");
        // giveReward ends the page with RESULT_FREEGET and puts the amount in the "rewards" extra.
        assertEquals(AppWebView.RESULT_FREEGET, shadowOf(page).getResultCode());
        assertEquals("10", shadowOf(page).getResultIntent().getStringExtra("rewards"));

        // a download prompt put away with the back key: the next download asks again
        shadowOf(web).getDownloadListener().onDownloadStart(server.url("/app.apk"), "", "", "", 1000);
        ShadowAlertDialog.getLatestDialog().onBackPressed();
        shadowOf(web).getDownloadListener().onDownloadStart(server.url("/app.apk"), "", "", "", 1000);
        confirmDownload();
        js.goback();
        // goback finishes the page activity.
        assertTrue(page.isFinishing());
    }

    @Test
    public void activityWebCarriesLevelDataAndOtherPagesOpen() throws Exception {
        String base = server.url("/page.html?value=");
        // The value parameter holds Base64 text; openActivityWeb decodes it, appends level, score,
        // coins and total, and encodes it again.
        WebUtil.getInstance().openActivityWeb(host, base + Base64Util.encode("a=1"), 3, 50, 10, 200);
        Intent intent = started();
        String link = intent.getStringExtra("linkUrl");
        // Decoding what follows the base gives "a=1&level=3&score=50&coins=10&total=200" for level
        // 3, score 50, coins 10 and total 200.
        assertEquals("a=1&level=3&score=50&coins=10&total=200", Base64Util.decode(link.substring(base.length())));
        assertEquals("Activity", intent.getStringExtra("flag"));
        WebUtil.getInstance().openActivityWeb(host, server.url("/page.html"), 3, 50, 10, 200);
        // A URL without the value parameter starts nothing.
        assertNull(started());

        WebUtil.getInstance().openUserAgreement(host);
        // The user agreement is a bundled asset; opening it afterwards confirms that the asset
        // exists.
        assertEquals("file:///android_asset/agreement.html", started().getStringExtra("linkUrl"));
        app.getAssets().open("agreement.html").close();
        // openUrl hands the address to an external viewer through ACTION_VIEW instead of an in-app
        // page.
        WebUtil.getInstance().openUrl(host, server.url("/page.html"));
        intent = started();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(server.url("/page.html"), intent.getDataString());
    }

    @Test
    public void noticeDialogShowsPageAndHandsItsActionsToTheGame() throws Exception {
        String url = server.url("/page.html");
        CoreManager.getInstance().activityOnCreate(host);
        // openDialogWeb shows a WebDialog over the activity registered just above, not a new
        // activity.
        CoreManager.getInstance().openDialogWeb(url, "Notice");
        WebDialog dialog = (WebDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(url, shadowOf(dialog.webView).getLastLoadedUrl());
        DownloadListener downloads = shadowOf(dialog.webView).getDownloadListener();
        downloads.onDownloadStart(server.url("/app.apk"), "", "", "", 1000);
        ShadowAlertDialog.getLatestDialog().onBackPressed();
        downloads.onDownloadStart(server.url("/app.apk"), "", "", "", 1000);
        confirmDownload();
        WebDialog.JsBridge js = (WebDialog.JsBridge) shadowOf(dialog.webView).getJavascriptInterface("notice_js_object");
        // a page on another site that the notice links to hands the game nothing
        shadowOf(dialog.webView).getWebViewClient().onPageStarted(dialog.webView, "http://other.example/", null);
        js.jumpTo("other");
        js.giveReward("10");
        assertTrue(dialog.isShowing());
        // Back on the notice's own URL, jumpTo passes its target to the native side and closes the
        // dialog.
        shadowOf(dialog.webView).getWebViewClient().onPageStarted(dialog.webView, url, null);
        js.jumpTo("shop");
        // NativeHost.calls records each native call as "Class.method arg"; only the same-origin
        // jump appears there.
        assertFalse(NativeHost.calls.contains("CoreNative.nativeJumpFunc other"));
        assertTrue(NativeHost.calls.contains("CoreNative.nativeJumpFunc shop"));
        assertFalse(dialog.isShowing());
    }

    @Test
    public void promoPageGivesDeviceParamsAndRoutesLinks() throws Exception {
        CoreManager.getInstance().activityOnCreate(host);
        CoreManager.getInstance().openInnerUrl(server.url("/page.html"));
        PsWebView page = Robolectric.buildActivity(PsWebView.class, started()).setup().get();
        assertNull(page.getActionBar());
        assertEquals(server.url("/page.html"), shadowOf(page.webView).getLastLoadedUrl());
        // getParams_2 returns the device parameters for the served page as JSON, including appid
        // and platform.
        JSONObject params = new JSONObject(page.getParams_2());
        assertEquals("app1001", params.getString("appid"));
        assertEquals("android", params.getString("platform"));

        page.showToast("hi");
        assertEquals("hi", ShadowToast.getTextOfLatestToast());
        // openSystemBrowser starts a VIEW intent for the given address from the page activity.
        page.openSystemBrowser("https://shop.example/");
        assertEquals("https://shop.example/", shadowOf(page).getNextStartedActivity().getDataString());
        // a page on another site that the promo links to gets no device params and opens nothing
        page.handleUrl(page.webView, "http://other.example/");
        shadowOf(page.webView).getWebViewClient().onPageStarted(page.webView, "http://other.example/", null);
        // After navigating to another origin, the params come back as "{}" and the browser call
        // below starts nothing.
        assertEquals("{}", page.getParams_2());
        page.openSystemBrowser("https://shop.example/");
        assertNull(shadowOf(page).getNextStartedActivity());
        // a page link keeps the page open, so the market link below does not close it
        page.handleUrl(page.webView, server.url("/page.html#2"));
        // handleUrl returns false for a market link but starts the store intent itself from the
        // app context, with the referrer parameter removed from the data.
        assertFalse(page.handleUrl(page.webView, "market://details?id=com.game&referrer=promo"));
        assertEquals("market://details?id=com.game", shadowOf(app).getNextStartedActivity().getDataString());
        assertFalse(page.isFinishing());

        // Promo downloads use the same confirm dialog as the other pages.
        shadowOf(page.webView).getDownloadListener().onDownloadStart(server.url("/app.apk"), "", "", "", 1000);
        confirmDownload();
    }
}
