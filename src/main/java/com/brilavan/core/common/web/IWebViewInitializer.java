package com.brilavan.core.common.web;

import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Each WebView part is supplied separately, so a fragment can act as its own initializer, as
 * WebFragmentDefault does.
 */
public interface IWebViewInitializer {
    /**
     * 初始化WebView配置
     * @param webView WebView实例
     * @return WebView 返回WebView实例
     */
    WebView initWebViewSettings(WebView webView);

    /**
     * 初始化Web客户端
     * @return WebViewClient
     */
    WebViewClient initWebViewClient();

    /**
     * 初始化Web控制端
     * @return WebChromeClient
     */
    WebChromeClient initWebChromeClient();

    /**
     * 初始化下载监听器
     * @return 下载监听器
     */
    DownloadListener initDownloadListener();

    /**
     * 初始化返回键监听器
     * @return OnKeyListener
     */
    View.OnKeyListener initOnKeyListener();
}
