/*
 * Static entry points that take ad parameters as JSON strings and forward them to SDKManager or
 * ADManager, plus a screen size query on the current activity. The class keeps no state of its
 * own. Load-end reports are turned into an ADParam lookup before they reach ADManager.
 */
package com.brilavan.ad.common;

import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.brilavan.core.common.utils.LogUtil;

import java.util.HashMap;

final public class ADManagerNative {


    public static void init() {
        ADManager.getInstance().init();
    }


    /**
     * Measures the display of SDKManager's current activity; on API 17 and later, getRealMetrics
     * includes the system bars. Returns the pixel counts as strings under "width" and "height".
     */
    public static HashMap<String, String> getScreenSize() {
        DisplayMetrics metrics = new DisplayMetrics();
        //获取WindowManager管理器
        WindowManager manager = (WindowManager) SDKManager.getInstance().getCurrentActivity().getSystemService(Context.WINDOW_SERVICE);
        Display display = manager.getDefaultDisplay();
        if (Build.VERSION.SDK_INT >= 17) {
            display.getRealMetrics(metrics);
        } else {
            display.getMetrics(metrics);
        }
        HashMap<String, String> map = new HashMap<>();

        map.put("width", String.valueOf(metrics.widthPixels));
        map.put("height", String.valueOf(metrics.heightPixels));
        return map;
    }

    public static void loadAd(String paramJson) {
        SDKManager.getInstance().loadAD(paramJson);
    }

    public static void checkAd(String paramJson) {
        SDKManager.getInstance().checkAD(paramJson);
    }

    public static void openAd(String paramJson) {
        SDKManager.getInstance().openAD(paramJson);
    }

    public static void closeAd(String paramJson) {
        SDKManager.getInstance().closeAD(paramJson);
    }

    public static void discardAd(String paramJson) {
        SDKManager.getInstance().discardAd(paramJson);
    }

    public static int getPauseTime(int adId) {
        return SDKManager.getInstance().getPauseTime(adId);
    }

    public static void openResult(String paramJson, int result) {
        SDKManager.getInstance().openResult(paramJson, result
        );
    }

    public static void setProperty(String key, String value) {
    }


    public static void onLoadEnd(int sessionId, String paramJson) {
        LogUtil.i("ADDefine", " onLoadEnd   sessionId = " + sessionId + "   str = " + paramJson);
        // paramJson is used as the key to find the param; when none is found, paramJson itself is
        // passed on as the strategy name.
        ADParam param = SDKManager.getInstance().getAdParam(paramJson);
        String strategyName = paramJson;
        if (param != null) {
            strategyName = param.getStrategyName();
        }
        ADManager.getInstance().onLoadEnd(sessionId, strategyName, param);
    }

    public static void setMsgColor(int colorType){
    }

    /**
     * Returns 1 only when the JSON parses and SDKManager accepts the source; a parse failure and a
     * refused load both give 0.
     */
    public static int loadAdSource(String sourceJson) {
        ADSourceParam param = new ADSourceParam();
        if (param.parse(sourceJson)) {
            return SDKManager.getInstance().loadAdSource(param) ? 1 : 0;
        }
        return 0;
    }
}
