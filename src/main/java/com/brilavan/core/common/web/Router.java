/*
 * Loads pages into a WebView through one shared instance. Network and asset URLs load as given,
 * and any other string is treated as a path under the app's assets folder.
 */
package com.brilavan.core.common.web;

import android.webkit.URLUtil;
import android.webkit.WebView;

import java.util.Objects;

public class Router {

    public Router(){

    }

    public static Router getInstance() {
        return InstanceHolder.get();
    }

    public final void loadPage(BaseWebFragment webFragment,String url){
        route(webFragment.getWebView(),url);
    }

    public final void loadAsset(WebView webView,String assetUrl){
        loadUrl(webView,"file:///android_asset/"+assetUrl);
    }


    public final void route(WebView webView,String url){
        if (URLUtil.isNetworkUrl(url) || URLUtil.isAssetUrl(url)){
            loadUrl(webView,url);
        }else{
            loadAsset(webView,url);
        }
    }

    public final void loadUrl(WebView webView,String url){
        // A null WebView fails here with a NullPointerException that carries this message.
        Objects.requireNonNull(webView,"WebView is null!");
        webView.loadUrl(url);
    }


    public static class InstanceHolder {
        public static final Router INSTANCE = new Router();
        public static Router get() {
            return INSTANCE;
        }
    }
}
