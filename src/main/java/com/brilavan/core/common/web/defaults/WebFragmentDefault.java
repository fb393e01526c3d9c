/*
 * Provides a ready-made web fragment that acts as its own WebView initializer. It supplies default
 * settings, the default clients, a file download listener and a back-key handler. A fragment made
 * by create carries its start URL in its arguments. Once the view is bound, a non-null URL is
 * handed to the shared Router, which chooses between a direct load and an asset path.
 */
package com.brilavan.core.common.web.defaults;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.brilavan.core.common.web.BaseWebFragment;
import com.brilavan.core.common.web.IWebViewInitializer;
import com.brilavan.core.common.web.Router;

import com.brilavan.core.common.web.download.FileDownloadListener;

public class WebFragmentDefault extends BaseWebFragment implements IWebViewInitializer {

    /**
     * Stores the URL under the "URL" key of the argument bundle before the fragment is returned.
     */
    public static WebFragmentDefault create(String url) {
        Bundle webFragmentConfig = new Bundle();
        webFragmentConfig.putString("URL", url);
        WebFragmentDefault webFragmentDefault = new WebFragmentDefault();
        webFragmentDefault.setArguments(webFragmentConfig);
        return webFragmentDefault;
    }

    /**
     * The WebView itself serves as the fragment's layout, so no separate layout resource is used.
     */
    @Override
    public Object setLayout() {
        return getWebView();
    }

    @Override
    public IWebViewInitializer setInitializer() {
        return this;
    }

    @Override
    public void onBindView(Bundle savedInstanceState, View view) {
        if (getUrl() != null) {
            String url = getUrl();
            Router.getInstance().loadPage(this, url);
        }
    }

    @Override
    public void onUnBindView() {

    }

    @Override
    public WebView initWebViewSettings(WebView webView) {
        return new WebViewSettingsDefault().createWebView(webView);
    }

    @Override
    public WebViewClient initWebViewClient() {
        WebViewClientDefault webViewClientDefault = new WebViewClientDefault(this);
        // No page load listener is attached, so the start and end of a load are not reported
        // anywhere.
        webViewClientDefault.setIPageLoadListener(null);
        return webViewClientDefault;
    }

    @Override
    public WebChromeClient initWebChromeClient() {
        return new WebChromeClientDefault();
    }

    @Override
    public DownloadListener initDownloadListener() {
        return new FileDownloadListener(getActivity());
    }

    @Override
    public View.OnKeyListener initOnKeyListener() {
        return new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only the key-down half of a back press navigates, so one press goes back one
                // page. With no history, the key is left unhandled for the host to process.
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN && getWebView().canGoBack()) {
                    getWebView().goBack();
                    return true;
                }
                return false;
            }
        };
    }
}
