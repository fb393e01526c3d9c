package com.brilavan.core.kinetic.web;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brilavan.core.common.download.ApkDownloader;
import com.brilavan.core.common.utils.CommonUtils;
import com.brilavan.core.kinetic.common.param.Utils;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONException;
import org.json.JSONObject;

public class PsWebView extends Activity {
    public static final AtomicInteger viewIdCounter = new AtomicInteger(1);
    public WebView webView = null;
    public ProgressBar progressBar;
    public String userAgent;
    public Defender config;
    public boolean paramPending = true;
    public long clickCount = 0;
    // the host of the first page loaded (the game's) and the page shown, from its start: the
    // bridge gives params, requests and intents only to pages on that host
    public String ownHost;
    public volatile String pageUrl;

    // bridge to platform params
    @JavascriptInterface
    public String getParams_2() {
        if (!isOwnPage()) return "{}";
        JSONObject params = new JSONObject();
        try {
            params.put("appid", Utils.get_appid());
            params.put("pid", Utils.get_prjid());
            params.put("platform", "android");
            params.put("mmid", "");
            params.put("network", CommonUtils.getNetwork(this));
            params.put("imsi", Utils.get_imsi());
            params.put("imei", Utils.get_imei());
            params.put("ua", userAgent);
            params.put("timestamp", System.currentTimeMillis() / 1000 + "");
            params.put("package", Utils.get_package_name());
            params.put("installApp", getInstalledAppList());
            params.put("lsn", Utils.get_lsn());
            params.put("androidId", Utils.get_androidid());
            params.put("isRoot", false);
            params.put("os_version", Build.VERSION.RELEASE);
            params.put("brand", Build.BRAND);
            params.put("model", Build.MODEL);
            params.put("resolution", getScreenResolution());
            params.put("appName", Utils.get_appname());
            params.put("appVersion", getPackageInfo() != null ? getPackageInfo().versionCode + "" : "");
            params.put("language",getResources().getConfiguration().locale.getLanguage());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return params.toString();
    }

    public final boolean isOwnPage() {
        return pageUrl == null || TextUtils.equals(Uri.parse(pageUrl).getHost(), ownHost);
    }

    public static boolean hasLaunchableActivity(PackageManager pm, Intent intent) {
        List<ResolveInfo> resolveInfos = pm.queryIntentActivities(intent, 0);
        if (resolveInfos.size() < 1) {
            return false;
        }
        return resolveInfos.iterator().hasNext();
    }

    public final String getInstalledAppList() {
        StringBuilder installedApps = new StringBuilder();
        List<PackageInfo> installedPackages = getPackageManager().getInstalledPackages(0);
        PackageManager pm = getPackageManager();
        Intent entryIntent = new Intent(Intent.ACTION_MAIN, null);
        entryIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        int count = installedPackages.size();
        for(int i = 0; i < count; i++){
            PackageInfo packageInfo = installedPackages.get(i);
            entryIntent.setPackage(packageInfo.packageName);
            if (hasLaunchableActivity(pm, entryIntent)) {
                installedApps.append(packageInfo.packageName);
                if (i != count - 1) {
                    installedApps.append(",");
                }
            }
        }
        return installedApps.toString();
    }


    @JavascriptInterface
    public void log(String val) {
        Log.d("PsWeb", val);
    }
    @JavascriptInterface
    public void logCpm(final String val) {
        if (!isOwnPage()) return;
        log("logCpm:" + val);
        new Thread() {
            @Override
            public void run() {
                exposure(val, userAgent);
            }
        }.start();

    }

    public static void exposure(String url, String userAgent) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setDoInput(true);
            connection.setConnectTimeout(15000);
            if (userAgent != null && userAgent.length() > 0) {
                connection.setRequestProperty("User-Agent", userAgent);
            }
            connection.setReadTimeout(15000);
            connection.setRequestMethod("GET");
            int responceCode = connection.getResponseCode();
            Log.d("Utils", "responceCode=" + responceCode);
            if (responceCode == HttpURLConnection.HTTP_OK) {
                InputStream inputStream = connection.getInputStream();

                StringBuilder buffer = new StringBuilder();

                BufferedReader mBufferedReader = new BufferedReader(new InputStreamReader(inputStream, StandardCharsets.UTF_8));
                String line = null;
                while ((line = mBufferedReader.readLine()) != null) {
                    buffer.append(line).append("\n");
                }
                Log.d("Utils", buffer.toString());
                mBufferedReader.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    public static int generateViewId() {
        for (; ; ) {
            final int result = viewIdCounter.get();

            int newValue = result + 1;
            if (newValue > 0x00FFFFFF)
                newValue = 1;

            if (viewIdCounter.compareAndSet(result, newValue)) {
                return result;
            }
        }
    }

    public final String getScreenResolution() {
        DisplayMetrics dm = new DisplayMetrics();
        Display display = getWindowManager().getDefaultDisplay();
        display.getMetrics(dm);
        int screenWidth = dm.widthPixels;
        int screenHeight = dm.heightPixels;
        return screenWidth + "x" + screenHeight;
    }

    public final PackageInfo getPackageInfo() {
        try {
            String pkg = getPackageName();
            PackageManager packageManager = getPackageManager();
            return packageManager.getPackageInfo(pkg, 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        config = intent.getParcelableExtra("info");

        RelativeLayout root = new RelativeLayout(this);
        ViewGroup.LayoutParams rlp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        root.setLayoutParams(rlp);
        root.setBackgroundColor(Color.WHITE);
        setContentView(root);

        if (config.linkUrl.startsWith("http:") || config.linkUrl.startsWith("https:")) {
            progressBar = new ProgressBar(this);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.CENTER_IN_PARENT);
            progressBar.setLayoutParams(params);
        }

        webView = new WebView(this);
        WebSettings webSettings = webView.getSettings();
        webSettings.setUseWideViewPort(true);
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            webSettings.setSafeBrowsingEnabled(false);
        }
        webView.addJavascriptInterface(this, "wb_js_object");

        handleUrl(webView, config.linkUrl);
        webView.setWebViewClient(new WebClient());
        webView.setDownloadListener(new DownloadHandler(this));

        userAgent = webView.getSettings().getUserAgentString();

        root.removeAllViews();

        TextView tvClose = new TextView(this);
        RelativeLayout.LayoutParams close_rlp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        close_rlp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        close_rlp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        root.addView(tvClose, close_rlp);
        String closeStr = "Close";
        if (getResources().getConfiguration().locale.getLanguage().equalsIgnoreCase("zh")) {
            closeStr = "关闭";
        }
        tvClose.setText(closeStr);
        tvClose.setTextSize(18);
        int id = generateViewId();
        tvClose.setId(id);
        tvClose.setTextColor(Color.BLACK);
        tvClose.setPadding(10, 10, 10, 10);
        tvClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        RelativeLayout.LayoutParams wrp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        wrp.addRule(RelativeLayout.BELOW, id);
        root.addView(webView, wrp);
        if (progressBar != null) {
            root.addView(progressBar);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (webView != null && keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    // webviewclient
    public class WebClient extends WebViewClient {
        public int errorState = 0;

        @Override
        public void onPageFinished(WebView view, String url) {
            if (errorState == 0) {
                if (progressBar != null) {
                    progressBar.setVisibility(View.GONE);
                }

                getWebView(PsWebView.this).requestFocus();
            }
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            pageUrl = url;
            if (progressBar != null) {
                progressBar.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            errorState = 1;
            if (progressBar != null) {
                progressBar.setVisibility(View.GONE);
            }
            super.onReceivedError(view, errorCode, description, failingUrl);
        }
        // For M
        @TargetApi(android.os.Build.VERSION_CODES.M)
        @Override
        public void onReceivedError(WebView view, WebResourceRequest req, WebResourceError rerr) {
            errorState = 1;
            if (progressBar != null) {
                progressBar.setVisibility(View.GONE);
            }
            onReceivedError(view, rerr.getErrorCode(), rerr.getDescription().toString(), req.getUrl().toString());
        }
        // For Android N
        @TargetApi(Build.VERSION_CODES.N)
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            Uri uri = request.getUrl();
            errorState = 0;
            return delegateUrl(PsWebView.this, view, uri.toString());
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            errorState = 0;
            return delegateUrl(PsWebView.this, view, url);
        }
    }

    public final boolean handleUrl(WebView view, String url) {
        if (url.length() > 0) {
            if (url.contains("download.do")){
                config.linkUrl = url;
                ApkDownloader instance = ApkDownloader.getInstance(this);
                if (TextUtils.isEmpty(config.title)) {
                    if (getResources().getConfiguration().locale.getLanguage().equalsIgnoreCase("zh")) {
                        config.title = "应用下载";
                    } else {
                        config.title = "Downloading";
                    }
                }
                ApkDownloader.Builder builder = new ApkDownloader.Builder(config.linkUrl);
                builder.setTitle(config.title).setDesc("fileName" + System.currentTimeMillis());
                instance.download(builder);
                if (clickCount == 0) {
                    finish();
                }
                return true;
            }else if(url.startsWith("http:") || url.startsWith("https:")){
                clickCount++;
                if (ownHost == null) ownHost = Uri.parse(url).getHost();
                view.loadUrl(url);
                return true;
            }else{
                if (url.startsWith("market://details") && url.contains("=")) {//market://
                    String pkg = url.split("[=&]")[1];
                    boolean storeOpened = Utils.jumpToAppStore(pkg);
                    if (storeOpened) {
                        if (clickCount==0){
                            finish();
                        }
                        return false;
                    } else if (!TextUtils.isEmpty(config.param) && paramPending) {
                        handleUrl(view, config.param);
                        paramPending = false;
                        return false;
                    } else {
                        if (clickCount==0) {
                            finish();
                        }
                        return false;
                    }
                }

                try {
                    Uri uri = Uri.parse(url);
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    intent.setFlags(
                            Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                    startActivity(intent);
                    if (clickCount == 0) {
                        finish();
                    }
                    return true;
                } catch (Exception e2) {
                    if (!TextUtils.isEmpty(config.param) && paramPending) {
                        handleUrl(view, config.param);
                        paramPending = false;
                        return false;
                    } else if (clickCount==0) {

                        finish();
                        return false;
                    }
                }
            }

        }
        return false;
    }

    public static boolean delegateUrl(PsWebView host, WebView view, String url) {
        return host.handleUrl(view, url);
    }

    public static WebView getWebView(PsWebView activity) {
        return activity.webView;
    }

    // downloadlistener
    public class DownloadHandler implements DownloadListener {
        public String pendingUrl;
        public Dialog confirmDialog;
        public final Context context;

        public final void runDownload(String url) {
            DownloadHandler.this.pendingUrl = url;
            if (confirmDialog == null || !confirmDialog.isShowing()) {
                String title = "Tips";
                String msg = "Confirm the download?";
                String confirmLabel = "confirm";
                String cancelLabel = "cancle";
                if (getResources().getConfiguration().locale.getLanguage().equalsIgnoreCase("zh")) {
                    title = "提示";
                    msg = "确认下载吗？";
                    confirmLabel = "确定";
                    cancelLabel = "取消";
                }
                confirmDialog = new AlertDialog.Builder(context).setTitle(title).setMessage(msg)
                        .setPositiveButton(confirmLabel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                startDownload(pendingUrl);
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

        public DownloadHandler(Context context) {
            this.context = context;
        }

        public final void startDownload(String url) {
            if (isSingleClick()) {
                finish();
            }
            Defender info = new Defender();
            info.notiType = Defender.NOTI_TYPE_DIRECT;
            info.openType = Defender.OPEN_TYPE_DEFAULT;
            info.installType = Defender.INSTALL_TYPE_DEFAULT;
            String title = "Downloading";
            if (getResources().getConfiguration().locale.getLanguage().equalsIgnoreCase("zh")) {
                title = "应用下载";
            }
            info.title = title;
            info.linkUrl = url;
            info.needParam = 0;
            ApkDownloader.Builder builder = new ApkDownloader.Builder(info.linkUrl);
            builder.setTitle(info.title).setDesc("fileName" + System.currentTimeMillis());
            ApkDownloader.getInstance(context).download(builder);
        }

        public final boolean isSingleClick() {
            return PsWebView.this.clickCount == 1;
        }

        @Override
        public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype,
                                    long contentLength) {
            String network = CommonUtils.getNetwork(context);
            if (network.equals("WF")) {
                startDownload(url);
            } else {
                runDownload(url);
            }
        }
    }

    /**
     * Bind some javascript interface.
     */
    @JavascriptInterface
    public void openSystemBrowser(String url)
    {
        if (!isOwnPage()) return;
        Uri content_url = Uri.parse(url);
        startActivity(new Intent(Intent.ACTION_VIEW, content_url));
    }

    /**
     * Bind some javascript interface.
     */
    @JavascriptInterface
    public void showToast(String msg)
    {
        Toast.makeText(PsWebView.this, msg, Toast.LENGTH_LONG).show();
    }

}
