/*
 * Configures the WebView passed in and returns that same object.
 */
package com.brilavan.core.common.web.defaults;

import android.annotation.SuppressLint;
import android.webkit.WebSettings;
import android.webkit.WebView;

/**
 * The settings WebFragmentDefault gives its WebView: JavaScript and DOM storage on, pages fitted
 * to the width.
 */
public class WebViewSettingsDefault {

    @SuppressLint("SetJavaScriptEnabled")
    public WebView createWebView(WebView webView) {
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        // Wide viewport honours the page's viewport meta tag, and overview mode zooms out so the
        // layout width fits the screen.
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        return webView;
    }
}
