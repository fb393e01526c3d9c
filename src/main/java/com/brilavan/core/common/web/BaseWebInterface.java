/*
 * Exposes two methods that page JavaScript can call: one writes a message to the debug log and the
 * other prints page HTML to standard output.
 */
package com.brilavan.core.common.web;

import android.util.Log;
import android.webkit.JavascriptInterface;

public class BaseWebInterface {
    public BaseWebInterface(BaseWebFragment baseWebFragment) {
    }

    @JavascriptInterface
    public void log(String logInfo) {
        Log.d(BaseWebInterface.class.getSimpleName(), logInfo);
    }

    @JavascriptInterface
    public void showSource(String html) {
        System.out.println("====>html=" + html);
    }
}
