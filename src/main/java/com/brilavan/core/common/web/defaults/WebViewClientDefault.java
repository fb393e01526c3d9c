/*
 * Handles navigation in a WebView owned by a web fragment. Links starting with http stay in the
 * WebView, and any other scheme is handed to the system as a view intent. An optional listener,
 * set after construction, is told when each page starts and when it finishes loading.
 */
package com.brilavan.core.common.web.defaults;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.brilavan.core.common.utils.HandlerUtil;
import com.brilavan.core.common.web.BaseWebFragment;

public class WebViewClientDefault extends WebViewClient {
    public interface IPageLoadListener {
        void onLoadStart();
        void onLoadEnd();
    }

    public final BaseWebFragment fragment;
    public IPageLoadListener listener;
    public WebViewClientDefault(BaseWebFragment fragment) {
        super();
        HandlerUtil.getHandler();
        this.fragment = fragment;
        listener = null;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        if (listener != null) {
            listener.onLoadEnd();
        }
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        if (listener != null) {
            listener.onLoadStart();
        }
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // The prefix test covers both http and https. A scheme such as tel or mailto falls through
        // to the intent below.
        if (url.startsWith("http")) {
            //http(s) 链接交由 WebView 自行加载
            return false;
        }
        try {
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            intent.addCategory(Intent.CATEGORY_BROWSABLE);
            // Clearing the component and the selector leaves the system to pick the target from
            // the URI alone.
            intent.setComponent(null);
            intent.setSelector(null);
            fragment.getActivity().startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Returns true even when the launch failed, so the WebView never tries to load a non-http
        // link itself.
        return true;

    }

    public void setIPageLoadListener(IPageLoadListener listener) {
        this.listener = listener;
    }
}
