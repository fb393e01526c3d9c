/*
 * Sets the default handling of JavaScript alerts, which here simply defers to the platform's
 * standard behavior.
 */
package com.brilavan.core.common.web.defaults;

import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

public class WebChromeClientDefault extends WebChromeClient{
    @Override
    public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
        return super.onJsAlert(view, url, message, result);
    }
}
