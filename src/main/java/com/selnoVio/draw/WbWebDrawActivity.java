/*
 * Shows a lucky-draw web page full screen and serves the ads that page asks for. onCreate first
 * installs the ad callbacks and takes an optional "openUrl" query parameter as the shared draw
 * URL. It then fetches the web draw and opens it with a listener that turns page requests into ad,
 * analytics and close calls. A broadcast lets the page ask for closing, and the resume and pause
 * hooks are forwarded to the ad manager. The static helpers measure screen, status bar and
 * navigation bar.
 */
package com.selnoVio.draw;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.brilavan.ad.common.ADContainer;
import com.brilavan.ad.common.ADDefine;
import com.brilavan.ad.common.ADError;
import com.brilavan.ad.common.ADManager;
import com.brilavan.ad.common.ADParam;
import com.brilavan.core.common.ui.DipUtils;
import com.brilavan.core.common.utils.LogUtil;
import com.brilavan.core.kinetic.jni.ADNative;
import com.brilavan.tj.TJManager;

import java.util.HashMap;
import java.util.Map;

/**
 * As an ADContainer it hands out itself as the activity and takes ad views through addADView.
 */
public class WbWebDrawActivity extends Activity implements ADContainer {
    public WbWebDraw webDraw;
    /**
     * Both sizes are set once in onCreate from the display metrics and read through getWidth and
     * getHeight when sizing message ads.
     */
    public int screenWidth;
    public int screenHeight;
    public String logTag = "WbWebDrawActivity";

    /**
     * Passed straight to openWebDraw; nothing here changes it, so the page always opens in
     * full-screen mode.
     */
    public boolean fullScreen = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before the web draw opens, so the ad callbacks are in place before the page can
        // request any ad.
        setAdCallback();
        // Turns off the opening animation; onClose makes the same call after finish so closing is
        // not animated either.
        overridePendingTransition(0, 0);
        if (getIntent() != null && getIntent().getData() != null) {
            // A non-empty "openUrl" replaces the shared URL; otherwise the URL from an earlier
            // launch stays and is the one passed to getInstance below.
            String url = getIntent().getData().getQueryParameter("openUrl");
            if (!TextUtils.isEmpty(url)) {
                WbLuckyDrawWeb.currentAppDrawUrl = url;
            }
        }
        webDraw = WbLuckyDrawWeb.getInstance(this, WbLuckyDrawWeb.currentAppDrawUrl).getOrCreateWebDraw();
        // the page's goback() asks for the close with this broadcast
        registerReceiver(finishReceiver, new IntentFilter("RECEIVER_ACTION_FINISH_Web"));
        WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        Point outPoint = new Point();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // 可能有虚拟按键的情况
            display.getRealSize(outPoint);
        } else {
            // 不可能有虚拟按键
            display.getSize(outPoint);
        }
        // Window pixel sizes from the resources' metrics, used to clamp message-ad rectangles.
        screenWidth = getResources().getDisplayMetrics().widthPixels;
        screenHeight = getResources().getDisplayMetrics().heightPixels;
        webDraw.openWebDraw(this, fullScreen, new WbWebDraw.WebDrawListener() {
            @Override
            public void onClose() {
                // The shared instance is reset before the activity finishes.
                WbLuckyDrawWeb.getInstance(WbWebDrawActivity.this.getBaseContext(), WbLuckyDrawWeb.currentAppDrawUrl).reset();
                WbWebDrawActivity.this.finish();
                WbWebDrawActivity.this.overridePendingTransition(0, 0);
            }

            @Override
            public void onOpenMsgAd(String positionName, int x, int y, int width, int height) {
                // Every position the page opens is recorded in the shared positionSet, here and in
                // onOpenAd.
                WbLuckyDrawWeb.getInstance(WbWebDrawActivity.this, WbLuckyDrawWeb.currentAppDrawUrl).positionSet.add(positionName);
                // 下移 40dp，并将广告区域限制在屏幕范围内（左右各留 x 的边距）
                int top = y + DipUtils.dip2px(WbWebDrawActivity.this, 40.0F);
                int adHeight = top + height >= WbWebDrawActivity.getHeight(WbWebDrawActivity.this)
                        ? WbWebDrawActivity.getHeight(WbWebDrawActivity.this) - top : height;
                int sideMargin = x * 2;
                int adWidth = width + sideMargin >= WbWebDrawActivity.getWidth(WbWebDrawActivity.this)
                        ? WbWebDrawActivity.getWidth(WbWebDrawActivity.this) - sideMargin : width;
                ADManager.getInstance().openAD(positionName, adWidth, adHeight, x, top);
            }

            @Override
            public void onOpenAd(String positionName) {
                WbLuckyDrawWeb.getInstance(WbWebDrawActivity.this, WbLuckyDrawWeb.currentAppDrawUrl).positionSet.add(positionName);
                ADManager.getInstance().openAD(positionName);
            }

            @Override
            public void onCloseAd(String positionName) {
                ADManager.getInstance().closeAD(positionName);
            }

            @Override
            public boolean isAdReady(String positionName) {
                return ADManager.getInstance().isADReady(positionName);
            }

            @Override
            public void onCustomEvent(String eventName, Map<String, String> params) {
                // Non-empty params are cast to HashMap for the event call, so the page side must
                // pass a HashMap here; null or empty params use the overload without parameters.
                if (params != null && params.size() > 0) {
                    TJManager.getInstance().event(WbWebDrawActivity.this, eventName, (HashMap<String, String>) params);
                } else {
                    TJManager.getInstance().event(WbWebDrawActivity.this, eventName);
                }
            }
        });
    }

    /**
     * Only asks the web draw to close; finishing the activity is left to the listener's onClose.
     */
    public BroadcastReceiver finishReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            webDraw.closeWebDraw();
        }
    };

    // The ads the page opens show in this activity while it is in front.
    @Override
    public void onResume() {
        super.onResume();
        ADManager.getInstance().activityOnResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        ADManager.getInstance().activityOnPause(this);
    }

    @Override
    public void onDestroy() {
        // Balances the single registerReceiver call made in onCreate.
        unregisterReceiver(finishReceiver);
        super.onDestroy();
    }

    /**
     * The config callback loads every ad once the ad config has loaded and only logs the result
     * code. The param callback logs clicks and open results and forwards them to the overridable
     * hooks onAdClicked and onAdOpenResult.
     */
    public void setAdCallback() {
        ADNative.setConfigCallback(new ADNative.ADConfigCallback() {
            @Override
            public void onLoaded() {
                LogUtil.e(logTag, " ADNative  onResultLoaded ");
                ADManager.getInstance().loadAllAD();
            }

            @Override
            public void onResult(int result) {
                LogUtil.e(logTag, " 广告配置 获取结果  result = " + result);
            }
        });

        ADManager.getInstance().setADParamCallback(new ADManager.ADParamCallback() {
            @Override
            public void onNativeLoaded(ADParam adParam) {

            }

            @Override
            public void onClicked(ADParam adParam) {
                if (adParam != null) {
                    LogUtil.e(logTag, "点击了:" + adParam.getType());
                    // A clicked splash ad is closed by its position name before the click hook
                    // runs.
                    if (adParam.getType().equals("splash")) {
                        ADManager.getInstance().closeAD(adParam.getPositionName());
                    }
                    onAdClicked(adParam.getPositionName());
                }
            }

            @Override
            public void onOpenResult(ADParam adParam, ADDefine.ADResult result, ADError error) {
                if (adParam != null) {
                    LogUtil.e(logTag, "onOpenResult:" + adParam.getCode() + ",name:" + adParam.getPositionName() + ",openResult:" + result);
                    if (result == ADDefine.ADResult.SUCCESS) {
                        if (adParam.getType().equals("msg") || adParam.getType().equals("yuans")) {
                            ADManager.getInstance().closeAD("banner"); //有消息插屏/全屏弹出的时候，将底部 banner 关闭
                        }
                        // Only ADResult.SUCCESS reports true; every other result reports false
                        // with the same position name.
                        onAdOpenResult(true, adParam.getPositionName());
                    } else {
                        onAdOpenResult(false, adParam.getPositionName());
                    }
                }
            }

            @Override
            public void onStatusChanged(ADParam adParam, int status) {
            }
        });
    }

    public static int getNavigationBarHeight(Activity activity) {
        int navigationBarHeightD = 0;
        // getIdentifier returns 0 when the resource does not exist, so the method then returns 0
        // instead of throwing.
        int navigationBarHeightID = activity.getResources().getIdentifier("navigation_bar_height", "dimen", "android");
        if (navigationBarHeightID > 0) {
            navigationBarHeightD = activity.getResources().getDimensionPixelSize(navigationBarHeightID);
        }
        return navigationBarHeightD;
    }

    public static int getStatusBarHeight(Activity activity) {
        int statusBarHeightD = 0;
        // Same lookup pattern as the navigation bar height: a missing resource leaves the result
        // at 0.
        int statusBarHeightID = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (statusBarHeightID > 0) {
            statusBarHeightD = activity.getResources().getDimensionPixelSize(statusBarHeightID);
        }
        return statusBarHeightD;
    }


    /**
     * From API 17 on, any difference between the real display size and the usable size counts as a
     * bar. For example, real 1080x2400 against usable 1080x2274 gives true. On older versions it
     * is true only when the device has neither a permanent menu key nor a back key.
     */
    public static boolean hasNavigationBar(Activity activity) {
        boolean hasNavigationBar;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            Point screenSize = getScreenSize(activity);
            Point screenRealSize = getScreenRealSize(activity);
            hasNavigationBar = screenRealSize.y != screenSize.y
                    || screenRealSize.x != screenSize.x;
        } else {
            ViewConfiguration viewConfiguration = ViewConfiguration.get(activity);
            boolean hasMenuKey = viewConfiguration.hasPermanentMenuKey();
            boolean hasBackKey = KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK);
            hasNavigationBar = !hasMenuKey && !hasBackKey;
        }
        return hasNavigationBar;
    }

    /**
     * Always false when hasNavigationBar is false. From API 17 on, it also requires the visible
     * frame's bottom to differ from the real height. For example, bottom 2274, real height 2400
     * and usable height 2274 give true, while a bottom of 2400 gives false.
     */
    public static boolean isNavigationBarShow(Activity activity) {
        boolean isNavigationExist = false;
        boolean result = false;
        if (hasNavigationBar(activity)) {
            //布局包含Navigation Bar
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                //1.获取CONTENT 的高度
                Point screenSize = getScreenSize(activity);
                //2.获取整体的高度
                Point screenRealSize = getScreenRealSize(activity);
                //3.CONTENT的高度
                Rect rect = getScreenVisibleRect(activity);
                //可见区域底部 != 整体高度，且 整体高度 != Window 的高度
                if ((rect.bottom != screenRealSize.y) && (screenRealSize.y != screenSize.y)) {
                    isNavigationExist = true;
                }
                result = isNavigationExist;
            } else {
                ViewConfiguration viewConfiguration = ViewConfiguration.get(activity);
                boolean hasMenuKey = viewConfiguration.hasPermanentMenuKey();
                boolean hasBackKey = KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK);
                result = !hasMenuKey && !hasBackKey;
            }
        }
        return result;
    }

    public static Point getScreenSize(Activity activity) {
        WindowManager windowManager = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        Point point = new Point();
        display.getSize(point);
        return point;
    }

    public static Point getScreenSizeDP(Activity activity) {
        WindowManager windowManager = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(metrics);
        int widthPixels = metrics.widthPixels;
        int heightPixels = metrics.heightPixels;
        float density = metrics.density;
        // Pixels divided by density, truncated: 1080px at density 2.75 is 392.7, returned as 392.
        return new Point((int) (widthPixels / density), (int) (heightPixels / density));

    }

    public static Point getScreenRealSize(Activity activity) {
        WindowManager windowManager = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        Point point = new Point();
        // Before API 17 this falls back to getSize, so it returns the same value as getScreenSize
        // there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            display.getRealSize(point);
        } else {
            display.getSize(point);
        }
        return point;
    }


    public static Rect getScreenVisibleRect(Activity activity) {
        Rect rect = new Rect();
        activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
        return rect;
    }

    /**
     * Returns the value cached in onCreate; the display is not measured again.
     */
    public static int getHeight(WbWebDrawActivity activity) {
        return activity.screenHeight;
    }

    public static int getWidth(WbWebDrawActivity activity) {
        return activity.screenWidth;
    }

    public static String getLogTag(WbWebDrawActivity activity) {
        return activity.logTag;
    }

    /**
     * Both hooks are empty here and public, so a subclass can override them to react to clicks and
     * open results.
     */
    public void onAdClicked(String positionName){

    }
    public void onAdOpenResult(boolean result, String positionName){

    }

    /**
     * 屏蔽返回键
     */
    @Override
    public void onBackPressed() {

    }


    /**
     * Each call adds another view over the content, full width and anchored bottom-centre; nothing
     * in this class removes these views.
     */
    @Override
    public void addADView(View adView, String name) {
        FrameLayout.LayoutParams layoutParamsFull = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        layoutParamsFull.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
        addContentView(adView, layoutParamsFull);
    }

    @Override
    public Activity getActivity() {
        return this;
    }
}
