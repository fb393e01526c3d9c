/*
 * Hosts the draw page in a WebView and exposes this object to the page's JavaScript as a bridge.
 * initWebView builds the device and app JSON once, registers the bridge under jsInterfaceName,
 * records each page that starts loading, and loads the start URL. Bridge calls arrive on the
 * WebView's JavaScript thread, so calls that touch views or the ad listener are re-posted to the
 * UI thread. openAd and openMsgAd record position names in positions, which
 * WbWebDraw.returnAdResult checks before it reports an ad result back to the page. The listener is
 * read by the ad bridge methods, so WbWebDraw.openWebDraw sets it before the view is shown.
 */
package com.selnoVio.draw;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.brilavan.core.kinetic.common.param.Utils;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class WbDrawWebView extends WebView {

    public String logTag = "WbWebDraw";
    public String jsInterfaceName = "wbJavaFunc";
    /**
     * These start as the display size in pixels, may be replaced by the parent's size in
     * updateSizeFromParent, and are used by openMsgAd to scale fractional coordinates into pixels.
     */
    public int screenWidth, screenHeight;
    public String params = "";
    // the draw page's url and the page shown, from its start: only pages on the draw page's host get the params
    public String startUrl;
    /**
     * pageUrl is volatile because onPageStarted writes it on the UI thread while getParams reads
     * it on the JavaScript bridge thread.
     */
    public volatile String pageUrl;

    public WbWebDraw.WebDrawListener listener;
    public Context context;
    /**
     * Holds the position names the page asked to open. Entries are only ever added, never removed,
     * and returnAdResult uses them to drop results for positions this page did not open.
     */
    public HashSet<String> positions;

    public WbDrawWebView(Context context) {
        this(context, null);
    }

    public WbDrawWebView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Settings are applied before any load, and the size defaults to the full display until a
     * parent size is known.
     */
    public WbDrawWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        configureSettings();
        positions = new HashSet<>();
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
    }

    /**
     * 配置 WebView
     */
    public final void configureSettings() {
        WebSettings webSettings = this.getSettings();

        setVerticalScrollBarEnabled(true);
        //设置编辑格式和支持图片缩放
        webSettings.setDefaultTextEncodingName("UTF-8");
        webSettings.setSupportZoom(false);
        webSettings.setUseWideViewPort(false);

        webSettings.setLoadWithOverviewMode(true); //设置WebView是否使用预览模式加载界面。
        //JS交互
        webSettings.setJavaScriptEnabled(true);

        webSettings.setSavePassword(false);
        webSettings.setBlockNetworkImage(false);
        webSettings.setDomStorageEnabled(true);
        webSettings.setDefaultTextEncodingName("utf-8");
        // With LOAD_NO_CACHE, every load fetches the page from the network instead of from the
        // cache.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        // setMixedContentMode exists only from Lollipop, so older devices keep their default
        // mixed-content behaviour.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        //设置字体缩放
        webSettings.setTextZoom(100);

    }

    /**
     * The order matters here. The params are built before loading so getParams can answer the
     * first request, and the interface is added before loadUrl so it is present on the first page.
     */
    public void initWebView(String url) {
        //获取js参数
        params = getJSParams();
        startUrl = url;
        addJavascriptInterface(this, jsInterfaceName);
        setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // Updated at the start of every navigation, so getParams judges the page that is
                // now loading and not the previous one.
                pageUrl = url;
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // On any SSL error the load is cancelled and never continued.
                handler.cancel();
            }
        });

        loadUrl(url);
    }

    /**
     * 加载js方法的参数
     */
    private String getJSParams() {
        // If put throws part way through, the partly filled object is still returned, so later
        // keys can be missing from the string.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("appid", Utils.get_appid());
            jsonObject.put("pid", Utils.get_prjid());
            jsonObject.put("platform", "android");
            // A state of 1 becomes "WF", and any other value n becomes n followed by "G". For
            // example, 4 gives "4G".
            jsonObject.put("network", Utils.get_net_state() == 1 ? "WF" : Utils.get_net_state() + "G");
            jsonObject.put("imsi", Utils.get_imsi());
            jsonObject.put("imei", Utils.get_imei());
            jsonObject.put("androidId", Utils.get_androidid());
            jsonObject.put("oaid", Utils.get_oaid());
            jsonObject.put("ua", getSettings().getUserAgentString());
            jsonObject.put("lsn", Utils.get_lsn());
            jsonObject.put("package", context.getPackageName());
            jsonObject.put("os_version", android.os.Build.VERSION.RELEASE);
            jsonObject.put("brand", Build.BRAND);
            jsonObject.put("model", Build.MODEL);
            jsonObject.put("resolution", getResolution());
            jsonObject.put("language", getLanguage());
            jsonObject.put("appName",getAppName());
            jsonObject.put("appVersion",getAppVersion());
            Log.i(logTag,"params:"+jsonObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    private String getLanguage() {
        // Returns only the language code of the current locale, without the country.
        return context.getResources().getConfiguration().locale.getLanguage();
    }

    private String getResolution() {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // Formatted as width "x" height in pixels, for example "1080x2340".
        return dm.widthPixels + "x" + dm.heightPixels;
    }


    private String getAppName() {
        PackageManager packageManager = null;
        ApplicationInfo applicationInfo = null;
        try {
            packageManager = context.getPackageManager();
            applicationInfo = packageManager.getApplicationInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            applicationInfo = null;
        }
        return packageManager.getApplicationLabel(applicationInfo).toString();
    }

    /**
     * Returns the package's versionName, or "100" if the package info lookup fails.
     */
    private String getAppVersion(){
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return "100";
        }
    }

    /**
     * Each dimension is replaced by the parent's measured size only when that size is usable. The
     * values -1 (FILL_PARENT), -2 (WRAP_CONTENT) and 0 before layout leave the previous value in
     * place.
     */
    public final void updateSizeFromParent() {
        ViewGroup parent = (ViewGroup) getParent();
        if (parent != null) {
            if (parent.getWidth() != ViewGroup.LayoutParams.FILL_PARENT
                    && parent.getWidth() != ViewGroup.LayoutParams.WRAP_CONTENT
                    && parent.getWidth() != 0) {
                screenWidth = parent.getWidth();
            }
            if (parent.getHeight() != ViewGroup.LayoutParams.FILL_PARENT
                    && parent.getHeight() != ViewGroup.LayoutParams.WRAP_CONTENT
                    && parent.getHeight() != 0) {
                screenHeight = parent.getHeight();
            }
        }
    }

    /**
     * Multiplies by density and rounds to the nearest pixel. For example, 40 dp at density 2.75
     * gives 110 + 0.5, which truncates to 110.
     */
    public final int convertDp(float dp) {
        float scale = getResources().getDisplayMetrics().density;
        return (int)(dp * scale + 0.5f);
    }

    /**
     * 关闭页面
     */
    @JavascriptInterface
    public void goback() {
        // View removal has to run on the UI thread. After removing the view, the broadcast action
        // lets whichever receiver is registered for it finish its screen.
        post(new Runnable() {
            @Override
            public void run() {
                //移除view
                ViewGroup parent = (ViewGroup) getParent();
                if (parent != null) {
                    parent.removeView(WbDrawWebView.this);
                }
                Intent intent = new Intent("RECEIVER_ACTION_FINISH_Web");
                context.sendBroadcast(intent);
            }
        });
    }

    /**
     * 广告关闭
     */
    @JavascriptInterface
    public void closeAd(final String position) {
        Log.i(logTag, "AdClose position:" + position);
        // Forwarded to the listener on the UI thread.
        post(new Runnable() {
            @Override
            public void run() {
                listener.onCloseAd(position);
            }
        });
    }


    /**
     * 奖励发放，此处不做处理
     *
     * @param position 广告位名称
     */
    @JavascriptInterface
    public void giveReward(final String position) {
    }

    /**
     * 返回 js参数
     *
     * @return params
     */
    @JavascriptInterface
    public String getParams() {
        // Returns the full params before any page has started, or when the current page's host
        // equals the start URL's host (two null hosts also count as equal). Otherwise it returns
        // "{}". For example, a start page on host a followed by a page on host b gives "{}".
        return pageUrl == null || TextUtils.equals(Uri.parse(pageUrl).getHost(), Uri.parse(startUrl).getHost()) ? params : "{}";
    }

    /**
     * 判断广告能否请求
     *
     * @return 是否能请求
     */
    @JavascriptInterface
    public String isAdReady(String position) {
        // This runs synchronously on the bridge thread, not posted, because the page needs the
        // answer as a return value. The answer is wrapped as {"isReady":true|false}.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("isReady",listener.isAdReady(position));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.i(logTag,position +" isReady :" + jsonObject.toString());
        return jsonObject.toString();
    }

    /**
     * 打开广告位
     *
     * @param position 广告位
     */
    @JavascriptInterface
    public void openAd(final String position) {
        post(new Runnable() {
            @Override
            public void run() {
                // The position is recorded before the listener is called, so a result that arrives
                // afterwards passes the positions check in returnAdResult.
                positions.add(position);
                listener.onOpenAd(position);
                Log.i(logTag,"open position:"+position);
            }
        });
    }

    /**
     * 在指定位置展示消息广告位
     * @param position 广告位名
     * @param x 窗口位置的指定横坐标
     * @param y 窗口位置的指定纵坐标
     * @param w 广告位宽
     * @param h 广告位高
     */
    @JavascriptInterface
    public void openMsgAd(final String position, final float x, final float y, final float w,final float h) {
        post(new Runnable() {
            @Override
            public void run() {
                // The size is refreshed just before scaling, so the fractions use the parent's
                // current size.
                updateSizeFromParent();
                positions.add(position);
                Log.i(logTag,"openMsgAd position:"+position+
                        ",x="+x+",y="+y+",width="+w+",height="+h);
                // x, y, w and h are fractions of the width and height, and y is shifted down by 40
                // dp. For example, with 1080x2000 and density 3, x=0.1 gives 108 and y=0.5 gives
                // 120+1000=1120.
                listener.onOpenMsgAd(position,(int) (x* screenWidth),
                        (int)(convertDp(40)+y*screenHeight) ,
                        (int)(w*screenWidth),
                        (int)(h*screenHeight));
            }
        });
    }


    /**
     * js消息回调
     * @param msg 字符串
     */
    @JavascriptInterface
    public void log(String msg) {
        Log.i(logTag,"webMsg:"+msg);
    }

    /**
     * 拓展事件回调
     * @param ext 拓展字符串
     */
    @JavascriptInterface
    public void customEvent(String ext){
        Log.i(logTag,"customEvent:"+ext);
        try {
            // Expects a required eventId and an optional params object. Malformed JSON or a
            // missing eventId is logged, and the listener is not called.
            JSONObject jsonObject =  new JSONObject(ext);
            String eventId = jsonObject.getString("eventId");
            JSONObject jsonParams = jsonObject.optJSONObject("params");
            // This stays null when the event has no params object. Each value is read with
            // getString, which turns a number such as 3 into "3".
            Map<String, String> params = null;
            if (jsonParams != null) {
                params = new HashMap<>();
                for (Iterator<String> it = jsonParams.keys(); it.hasNext(); ) {
                    String key = it.next();
                    String value = jsonParams.getString(key);
                    params.put(key, value);
                }
            }
            listener.onCustomEvent(eventId, params);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 不支持的方法
     */
    @JavascriptInterface
    public void onEnter(){

    }

    /**
     * Must be set before the page calls the ad bridge methods, since they call the listener
     * directly.
     */
    public void setWebDrawListener(WbWebDraw.WebDrawListener webDrawListener){
        this.listener = webDrawListener;
    }
}
