/*
 * Hosts WebFragmentDefault in a Robolectric FragmentActivity and checks the WebView it sets up.
 * That covers the loaded url, JavaScript, the script interface, the download listener and the
 * back-key handling. A second test checks that a relative name loads from the app's assets and
 * that Router loads an asset url. show() commits the fragment synchronously, so its view exists
 * when the helper returns.
 */
package com.brilavan.core.common.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;

import androidx.fragment.app.FragmentActivity;

import com.brilavan.core.common.LocalServer;
import com.brilavan.core.common.web.defaults.WebFragmentDefault;
import com.brilavan.core.common.web.download.FileDownloadListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class WebFragmentTest {

    private WebFragmentDefault show(String url) {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        WebFragmentDefault fragment = WebFragmentDefault.create(url);
        activity.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, fragment).commitNow();
        return fragment;
    }

    @Test
    public void fragmentShowsItsPageWithScriptDownloadAndBackKey() throws Exception {
        // The server only supplies a real url, and try-with-resources closes it at the end.
        try (LocalServer server = new LocalServer()) {
            String url = server.url("/page.html");
            WebFragmentDefault fragment = show(url);
            WebView web = fragment.getWebView();
            // The fragment's root view is the WebView itself.
            assertTrue(fragment.getView() == web);
            assertEquals(url, shadowOf(web).getLastLoadedUrl());
            assertTrue(web.getSettings().getJavaScriptEnabled());
            assertTrue(shadowOf(web).getJavascriptInterface(BaseWebFragment.JS_OBJECT) instanceof BaseWebInterface);
            assertTrue(shadowOf(web).getDownloadListener() instanceof FileDownloadListener);

            KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
            // the key listener set on the WebView (read from the View, as the platform dispatches to it)
            View.OnKeyListener keys = ReflectionHelpers.getField(
                    ReflectionHelpers.getField(web, "mListenerInfo"), "mOnKeyListener");
            // With no history the listener returns false, leaving the back key to the activity.
            assertFalse(keys.onKey(web, KeyEvent.KEYCODE_BACK, back));
            shadowOf(web).setCanGoBack(true);
            assertTrue(keys.onKey(web, KeyEvent.KEYCODE_BACK, back));
            // the press's key-up steps back no further
            keys.onKey(web, KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
            // Exactly one goBack after a down and an up shows that only ACTION_DOWN steps back.
            assertEquals(1, shadowOf(web).getGoBackInvocations());
        }
    }

    @Test
    public void routerLoadsRelativeUrlsFromAssets() {
        WebFragmentDefault fragment = show("agreement.html");
        // The relative name gets the android_asset file prefix.
        assertEquals("file:///android_asset/agreement.html", shadowOf(fragment.getWebView()).getLastLoadedUrl());
        Router.getInstance().route(fragment.getWebView(), "file:///android_asset/a.html");
        assertEquals("file:///android_asset/a.html", shadowOf(fragment.getWebView()).getLastLoadedUrl());
    }
}
