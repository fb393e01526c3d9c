/*
 * Owns the draw screen. It creates a WbDrawWebView at construction, which starts loading at once,
 * and later inflates a layout with back and close buttons and a title, moves the web view into it
 * and lays it over an activity's content. The call path is openWebDraw, which stores the listener,
 * then attachToActivity, then initViews. returnAdResult pushes ad outcomes into the page through a
 * JavaScript call, only for positions that page opened. closeWebDraw notifies the listener and
 * tears the layout and web view down. The remaining helpers detect vendor-specific notch screens
 * through reflection.
 */
package com.selnoVio.draw;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import sdk.draw.res.Ids;
import sdk.draw.res.Layouts;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class WbWebDraw {
    public RelativeLayout layout;
    public ImageView backButton, closeButton;
    public TextView titleView;
    public WbDrawWebView webView;
    public FrameLayout webContainer;
    public WebDrawListener listener;
    /**
     * Default page address, overwritten by the two-argument constructor before loading.
     */
    public String url = "https://draw.lucky-web.example/draw/index.html";
    public String logTag = "WbWebDraw";
    /**
     * Keeps the latest page title so initViews can show a title that arrived before the title view
     * existed.
     */
    public String title = "";

    public Context context;

    /**
     * Implemented by the caller. Calls from the page arrive on the UI thread, except isAdReady,
     * which runs on the JavaScript bridge thread and must answer synchronously.
     */
    public interface WebDrawListener {
        /**
         * 当网页关闭时回调
         */
        void onClose();

        /**
         * 回调广告关闭事件，位名为当前关闭的广告位
         *
         * @param position 广告位
         */
        void onCloseAd(String position);

        /**
         * 回调广告打开事件，位名为当前打开的广告位
         *
         * @param position 广告位
         */
        void onOpenAd(String position);

        /**
         * 回调消息广告打开事件，位名为当前打开的广告位名,
         *
         * @param x 指定位置的横坐标
         * @param y 指定位置的纵坐标
         */
        void onOpenMsgAd(String position, int x, int y, int width, int height);

        /**
         * 判断广告能否加载
         */
        boolean isAdReady(String position);

        /**
         * 自定义事件(拓展)
         * @param eventId 事件id,
         * @param params 事件参数
         */
        void onCustomEvent(String eventId, Map<String, String> params);
    }

    public WbWebDraw() {
    }

    /**
     * Loading starts here, before any view is attached, so the page may already be ready when the
     * screen is shown.
     */
    public WbWebDraw(final Context context) {
        this.context = context;
        webView = new WbDrawWebView(context);
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView webView, String title) {
                super.onReceivedTitle(webView, title);
                // The title is stored even when no title view exists yet, and an empty title is
                // never shown.
                WbWebDraw.this.title = title;
                if (titleView != null && !TextUtils.isEmpty(title)) {
                    titleView.setText(title);
                }
            }
        });
        webView.initWebView(url);
    }

    public WbWebDraw(final Context context, String url) {
        // The url field is assigned before initWebView, so the field and the loaded page match.
        this.url = url;
        this.context = context;
        webView = new WbDrawWebView(context);
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView webView, String title) {
                super.onReceivedTitle(webView, title);
                WbWebDraw.this.title = title;
                if (titleView != null && !TextUtils.isEmpty(title)) {
                    titleView.setText(title);
                }
            }
        });
        webView.initWebView(url);
    }

    /**
     * Reads an integer system property through reflection, only when the manufacturer check
     * passes. It returns 0 in every other case, including any reflective failure.
     */
    public final int getSystemPropertyInt(String key, Activity activity) {
        int ret = 0;
        Class<?> SystemPropertiesClass = null;
        if (isXiaomi()) {
            try {
                SystemPropertiesClass = activity.getClassLoader().loadClass("android.os.SystemProperties");

                Method getInt = SystemPropertiesClass.getMethod("getInt", String.class, int.class);
                ret = (Integer) getInt.invoke(SystemPropertiesClass, key, 0);
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
        }


        return ret;
    }

    /**
     * result is 0 for success and 1 otherwise. For example, type "video", result 0 and position
     * "p1" run onAdOpenResult({"type":"video","result":0,"positionName":"p1"}) in the page.
     * Positions the page never opened are only logged.
     */
    public void returnAdResult(String type, final int result, final String position) {
        if (webView != null && webView.positions != null
                && !TextUtils.isEmpty(position) && webView.positions.contains(position)) {
            JSONObject response = new JSONObject();
            try {
                response.put("type", type);
                response.put("result", result);
                response.put("positionName", position);
            } catch (JSONException e) {
                Log.e(logTag, "e:" + e.toString());
            }
            Log.i(logTag, "type:" + type + ",result:" + result + ",position:" + position);
            if (webView != null) {
                webView.loadUrl("javascript:NativeBridge.onAdOpenResult(" + response.toString() + ")");
            }
        } else {
            Log.e(logTag, "打开的广告名称和返回的广告位名称对不上");
        }
    }


    /**
     * onClose is always sent, even when nothing is attached. The teardown runs only while the
     * layout has a parent: it tells the page to close, blanks its content, clears history, then
     * destroys the view. After this webView is null, so the next openWebDraw builds a new one.
     */
    public final void closeWebDraw() {
        if (listener != null) {
            listener.onClose();
        }

        if (layout != null && layout.getParent() != null) {
            layout.removeAllViews();
            ((ViewGroup) layout.getParent()).removeView(layout);
            layout = null;
            backButton = null;
            closeButton = null;
            titleView = null;

            if (webView != null) {
                webView.loadUrl("javascript:NativeBridge.CloseADfunction()");
                webView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
                webView.clearHistory();
                webView.destroy();
                if (webContainer != null) {
                    webContainer.removeView(webView);
                }
                webView = null;
            }

            webContainer = null;
        }
    }

    public final void attachToActivity(Activity activity, boolean needFullScreen) {

        // Inflated with no parent. initViews then reads its child views, so this step must come
        // first.
        layout = (RelativeLayout) LayoutInflater.from(context).inflate(Layouts.wb_web_draw_layout, null);

        // The layout is added on top of the activity's existing content and fills it.
        activity.addContentView(initViews(), new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }


    public boolean hasNotchScreen(Activity activity) {
        // True if any vendor check reports a notch. The property check counts only a value of
        // exactly 1.
        return getSystemPropertyInt("ro.miui.notch", activity) == 1 || hasHuaweiNotch(activity) || hasOppoNotch() || hasFtFeatureNotch(activity);
    }

    /**
     * Any failure, including a missing class or method, is logged and yields false, since the
     * finally block always returns ret.
     */
    public final boolean hasHuaweiNotch(Context context) {
        boolean ret = false;
        try {
            ClassLoader cl = context.getClassLoader();
            Class HwNotchSizeUtil = cl.loadClass("com.huawei.android.util.HwNotchSizeUtil");
            Method get = HwNotchSizeUtil.getMethod("hasNotchInScreen");
            ret = (Boolean) get.invoke(HwNotchSizeUtil);
        } catch (ClassNotFoundException e) {
            Log.e("test", "hasNotchInScreen ClassNotFoundException");
        } catch (NoSuchMethodException e) {
            Log.e("test", "hasNotchInScreen NoSuchMethodException");
        } catch (Exception e) {
            Log.e("test", "hasNotchInScreen Exception");
        } finally {
            return ret;
        }
    }

    /**
     * Any Throwable from the reflective lookup or call yields false.
     */
    public final boolean hasFtFeatureNotch(Context context) {
        try {
            ClassLoader cl = context.getClassLoader();
            Class FtFeature = cl.loadClass("android.util.FtFeature");
            Method isFeatureSupport = FtFeature.getMethod("isFeatureSupport", int.class);
            return (Boolean) isFeatureSupport.invoke(FtFeature, 0x00000020);
        } catch (Throwable e) {
        }
        return false;
    }

    public final boolean hasOppoNotch() {
        return context.getPackageManager().hasSystemFeature("com.oppo.feature.screen.heteromorphism");
    }

    public final boolean isXiaomi() {
        String manufacturer = Build.MANUFACTURER;
        if ("Xiaomi".equals(manufacturer)) {
            return true;
        }
        return false;
    }

    /**
     * 初始化view
     */
    public ViewGroup initViews() {
        // Requires layout to be inflated already. The IDs come from the generated resource
        // classes.
        backButton = layout.findViewById(Ids.img_back);
        closeButton = layout.findViewById(Ids.img_close);
        titleView = layout.findViewById(Ids.tv_tittle);
        webContainer = layout.findViewById(Ids.webViewContainer);
        // A view can have only one parent, so the web view is detached from any earlier container
        // before it is added here.
        if (webView.getParent() != null) {
            ((ViewGroup) webView.getParent()).removeView(webView);
        }
        webContainer.addView(webView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        if (!TextUtils.isEmpty(title)) {
            titleView.setText(title);
        }
        backButton.setOnClickListener(new ImageView.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Goes back through the page history first, and closes the whole screen only when
                // there is no history left.
                if (webView.canGoBack()) {
                    webView.goBack();
                } else {
                    WbWebDraw.this.closeWebDraw();
                }
            }
        });
        closeButton.setOnClickListener(new ImageView.OnClickListener() {
            @Override
            public void onClick(View view) {
                WbWebDraw.this.closeWebDraw();
            }
        });
        return layout;
    }

    public void openWebDraw(final Activity act, boolean isFullScreen, WebDrawListener drawListener) {

        // The listener is required because the bridge calls it directly once the page is shown.
        if (drawListener == null) {
            throw new RuntimeException("webDrawListener不能为空");
        }
        this.listener = drawListener;
        // The web view is null after a previous closeWebDraw, so a fresh one is built for the
        // current URL and only its web view is kept.
        if (webView == null) {
            context = act;
            webView = new WbWebDraw(act, url).webView;
        }
        // Re-set on every open, so bridge calls reach the most recent listener.
        webView.setWebDrawListener(drawListener);

        if (act == null) {
            throw new RuntimeException("Activity不能为空");
        }

        // 布局、view创建
        attachToActivity(act, isFullScreen);

    }

}
