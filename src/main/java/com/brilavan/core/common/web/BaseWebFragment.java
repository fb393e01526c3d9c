/*
 * Every initializer product is put on the WebView in onCreate; onCreateView inflates an id or
 * casts the layout object and passes the root to onBindView. Teardown mirrors this: onDestroyView
 * calls onUnBindView before the superclass, and onDestroy destroys the WebView.
 */
package com.brilavan.core.common.web;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;

/**
 * A fragment that shows one WebView. The subclass gives the layout and the IWebViewInitializer
 * whose settings, clients and listeners are put on the WebView when the fragment is created.
 */
public abstract class BaseWebFragment extends Fragment {
    /**
     * Name of the BaseWebInterface object that pages see.
     */
    public static final String JS_OBJECT = "base_js_object";

    /**
     * Set in onCreate and left pointing at the destroyed WebView after onDestroy.
     */
    public WebView webView;

    /**
     * @return a layout resource id (Integer) or a View
     */
    public abstract Object setLayout();

    public abstract IWebViewInitializer setInitializer();

    public abstract void onBindView(Bundle savedInstanceState, View view);

    public abstract void onUnBindView();

    public WebView getWebView() {
        return webView;
    }

    public String getUrl() {
        // The page address comes from the "URL" argument; null when there are no arguments or no
        // such key.
        return getArguments() == null ? null : getArguments().getString("URL");
    }

    @SuppressLint({"JavascriptInterface", "AddJavascriptInterface"})
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Made before onCreateView, since setLayout() may return it.
        IWebViewInitializer initializer = setInitializer();
        // getActivity is non-null here because onCreate runs after the fragment is attached.
        webView = initializer.initWebViewSettings(new WebView(getActivity()));
        webView.setWebViewClient(initializer.initWebViewClient());
        webView.setWebChromeClient(initializer.initWebChromeClient());
        webView.setDownloadListener(initializer.initDownloadListener());
        webView.setOnKeyListener(initializer.initOnKeyListener());
        // Pages reach BaseWebInterface as the global object named JS_OBJECT, and the interface is
        // given this fragment.
        webView.addJavascriptInterface(new BaseWebInterface(this), JS_OBJECT);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Object layout = setLayout();
        // attachToRoot is false because the fragment manager adds the returned view; anything that
        // is not an Integer is cast to View.
        View root = layout instanceof Integer
                ? inflater.inflate((Integer) layout, container, false) : (View) layout;
        onBindView(savedInstanceState, root);
        return root;
    }

    @Override
    public void onDestroyView() {
        onUnBindView();
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        webView.destroy();
        super.onDestroy();
    }
}
