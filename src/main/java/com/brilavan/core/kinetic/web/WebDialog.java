package com.brilavan.core.kinetic.web;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.TextView;

import com.brilavan.core.common.download.ApkDownloader;

public class WebDialog extends Dialog {
    public final String url;
    public WebView webView;
    public String userAgent;
    public View loadingView = null;
    public boolean initialized = false;
    public String packageName;
    public LoadListener loadListener;
    public final Activity activity;
    // the page shown, from its start; the bridge acts only for pages on the notice's own host
    public volatile String pageUrl;

    public WebDialog(Activity ctx, String userAgent, String url) {
        this(ctx, ctx.getResources().getIdentifier("CustomThemeDialog", "style", ctx.getPackageName()), userAgent, url);
    }

    public WebDialog(Activity context, int theme, String userAgent, String url) {
        super(context, theme);
        this.url = url;
        activity = context;
    }

    public void init() {
        if (!initialized) {
            initialized = true;
            packageName = activity.getPackageName();
            LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            ViewGroup layout = (ViewGroup) inflater.inflate(activity.getResources().getIdentifier("notice_dialog", "layout", packageName), null);
            setContentView(layout);
            int bgID = activity.getResources().getIdentifier("translucent", "color", packageName);
            getWindow().setBackgroundDrawableResource(bgID);
            setData(userAgent, url);
            float rateW = 0.8f;
            float rateH = 1.05f;
            setSize(rateW, rateH);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
    }

    public void setData(String userAgent, String url) {
        webView = findViewById(activity.getResources().getIdentifier("notice_webview", "id", packageName));
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setBuiltInZoomControls(false);
        webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        // 是否支持缓存操作，查看LOAD_ 包含的几种模式
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            webSettings.setSafeBrowsingEnabled(false);
        }
        webView.setDownloadListener(new DialogDownloadListener());
        webView.setWebViewClient(new DialogWebClient());
        webView.addJavascriptInterface(new JsBridge(), "notice_js_object");
        webView.loadUrl(url);

        loadingView = findViewById(activity.getResources().getIdentifier("notice_loading", "id", packageName));
        ImageButton close = (ImageButton) findViewById(activity.getResources().getIdentifier("notice_close", "id", packageName));
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                dismiss();
            }
        });

        TextView loadingText = (TextView) findViewById(activity.getResources().getIdentifier("loading_text_id", "id", packageName));
        if (loadingText != null) {
            String loadingTextStr = "loading...";
            if (!activity.getResources().getConfiguration().locale.getLanguage().equalsIgnoreCase("zh")) {
                loadingTextStr = "loading...";
                loadingText.setText(loadingTextStr);
            }
        }

    }

    public void setLoadListener(LoadListener listener) {
        this.loadListener = listener;
    }

    public void setSize(float scaleW, float scaleH) {
        Window dialogWindow = getWindow();
        WindowManager windowManager = activity.getWindowManager();
        WindowManager.LayoutParams params = dialogWindow.getAttributes();
        Display display = windowManager.getDefaultDisplay();
        DisplayMetrics dm = new DisplayMetrics();
        display.getMetrics(dm);
        double width = dm.widthPixels;
        params.height = (int) (width * scaleH);
        params.width = (int) (width * scaleW);
        dialogWindow.setAttributes(params);
    }



    public final class JsBridge {
        @JavascriptInterface
        public void jumpTo(String url)
        {
            if (!isOwnPage()) return;
            if (loadListener != null) {
                loadListener.onAction("jumpTo", url);
            }
            cancel();
        }
        @JavascriptInterface
        public void giveReward(String msg) {
            if (!isOwnPage()) return;
            if (loadListener != null) {
                loadListener.onAction("giveReward", msg);
            }
            cancel();
        }
        @JavascriptInterface
        public void goback() {
            onBackPressed();
        }
    }


    public final boolean isOwnPage() {
        return pageUrl == null || TextUtils.equals(Uri.parse(pageUrl).getHost(), Uri.parse(url).getHost());
    }

    public interface LoadListener {
        public void onLoadFinish(WebDialog dialog);

        public void onClickButton(View clickBnt);

        public void onAction(String action, String value);
    }

    public class DialogWebClient extends WebViewClient {

        public int errorState = 0;

        @Override
        public void onPageFinished(WebView view, String url) {
            if (errorState == 0) {
                if (loadingView != null) {
                    loadingView.setVisibility(View.GONE);
                    loadingView = null;
                    if (loadListener != null) {
                        loadListener.onLoadFinish(WebDialog.this);
                    }
                }
            }
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            pageUrl = url;
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            errorState = 0;
            if (url.length() > 0) {
                view.loadUrl(url);
            }
            return true;
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            errorState = 1;
            if (loadingView != null) {
                loadingView.setVisibility(View.GONE);
                loadingView = null;

            }
        }
    }

    public class DialogDownloadListener implements DownloadListener {

        public Dialog confirmDialog;
        public String pendingUrl;

        public final void runDownload(String url) {
            DialogDownloadListener.this.pendingUrl = url;
            if (confirmDialog == null || !confirmDialog.isShowing()) {
                String title = "Tips";
                String msg = "Confirm the download?";
                String confirmLabel = "confirm";
                String cancelLabel = "cancle";
                if (!getActivity(getOwner()).getResources().getConfiguration().locale.getLanguage().equalsIgnoreCase("zh")) {
                    title = "Tips";
                    msg = "Confirm the download?";
                    confirmLabel = "confirm";
                    cancelLabel = "cancle";
                } else {
                    title = "提示";
                    msg = "确认下载吗？";
                    confirmLabel = "确定";
                    cancelLabel = "取消";
                }
                confirmDialog = new AlertDialog.Builder(getActivity(getOwner())).setTitle(title).setMessage(msg)
                        .setPositiveButton(confirmLabel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                downloadFile(getOwner(), DialogDownloadListener.this.pendingUrl);
                                confirmDialog = null;
                            }
                        }).setNegativeButton(cancelLabel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                confirmDialog = null;
                            }
                        }).show();
                confirmDialog.setCanceledOnTouchOutside(false);
            }
        }

        @Override
        public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype,
                                    long contentLength) {
            runDownload(url);
        }

        final WebDialog getOwner() {
            return WebDialog.this;
        }
    }

    public final void download(String url) {
        ApkDownloader instance = ApkDownloader.getInstance(activity);
        String defaultTitle = null;
        String language = activity.getResources().getConfiguration().locale.getLanguage().toLowerCase();
        if (language.contains("zh")) {
            defaultTitle = "应用下载";
        }else {
            defaultTitle = "Downloading";
        }
        ApkDownloader.Builder builder = new ApkDownloader.Builder(url);
        builder.setTitle(defaultTitle).setDesc("fileName"+System.currentTimeMillis());
        instance.download(builder);
    }

    public static void downloadFile(WebDialog dialog, String url) {
        dialog.download(url);
    }

    public static Activity getActivity(WebDialog dialog) {
        return dialog.activity;
    }

    public static LoadListener getLoadListener(WebDialog dialog) {
        return dialog.loadListener;
    }
}
