/*
 * Declares the native entry points for ad loading, display and configuration, plus status-code
 * constants and a single static hook through which native code reports that its ad configuration
 * has loaded or failed. Java code calls the native methods directly. Native code calls back into
 * onConfigLoaded and onConfigResult, which forward to whatever ADConfigCallback was last set with
 * setConfigCallback.
 */
package com.brilavan.core.kinetic.jni;

public final class ADNative {

    /**
     * Status codes named in this class, described by their own comments; the values run 0 to 8.
     */
    public static final int SUCCESS = 0; // 成功
    public static final int SFAIL_APIGET = 1; // 获取数据错误
    public static final int SFAIL_DEBUG = 2; // 是模拟器或调试器错误
    public static final int SFAIL_ADFLAG = 3; // 广告总开头错误
    public static final int SFAIL_EXPIRES = 4; // 未到广告时间，不加载
    public static final int SFAIL_TASKING = 5; // 任务进行中
    public static final int SFAIL_NET = 6; // 网络未连接
    public static final int SFAIL_CONNECT_ERROR = 7; // 连接错误
    public static final int SFAIL_CONFIG_ERROR = 8; // 配置错误

    public static native void init();
    public static native void loadAllAD();
    public static native void setDebug(int hide);
    public static native boolean isADLimit(String strategy);
    public static native int loadAD(String type);
    public static native int loadAD3(String type, int useCache, int useSequence);
    public static native void openAD(String type);
    public static native void openAD5(String type, int status, int usecache, int useSequence, int source);
    public static native void setAutoCheckFlag(Boolean flag);
    public static native void closeAD(String type);
    public static native int getReadyStatus(String type);
    public static native boolean isADReady(String type);
    public static native boolean isAdOpen(String type);
    public static native boolean isAdPositionExist(String type);
    public static native boolean isAdTypeExist(String type);
    public static native boolean isAdBeOpenInLevel(String type, int level);
    public static native void openedBanner();
    public static native void forceUpdateADCfg();
    public static native int getIconUpdateTime();
    public static native String nativegetPositionType(String positionName);
    public static native String nativeGetProperty(String str);
    public static native void nativeEventChanged(String eventJson);
    public static native void nativeLockStatusChange(int status, int showAd);
    public static native String getAPICode(String netType);
    public static native boolean nativeIsAwakenADSuitable();
    public static native int getBannerUpdateTime();
    public static native void nativeOpenResult(int module, int result);
    public static native void nativeADTJ(int module, int itemid, int adtype);
    public static native String getADCache(String type, int width, int height, int left, int top, int inherit);
    public static native void nativeSetSourceItemStatus(int source, int status);
    public static native void nativeOnAdClicked(int source);
    public static native void nativeSetPositionName(int source, String name);
    public static native String getAdPositionParam(String type, String param);
    public static native void nativeGameAwaken();
    public static native String getStrategyName(String type);
    public static native int getVideoLimitOpenNum();
    public static native int getClickLimitNum();

    /**
     * Receives the two configuration events that native code reports through onConfigLoaded and
     * onConfigResult.
     */
    public interface ADConfigCallback {
        void onLoaded();
        void onResult(int err);
    }
    /**
     * One shared slot: each setConfigCallback replaces the previous listener, and null turns
     * forwarding off.
     */
    public static ADConfigCallback configCallback;

    //for jni callback
    public static void onConfigLoaded() {
        // The field is read once into a local, so a concurrent change to null between the check
        // and the call cannot cause a NullPointerException.
        ADConfigCallback callback = configCallback;
        if (null != callback) {
            callback.onLoaded();
        }
    }

    //for jni callback
    public static void onConfigResult(int err) {
        // The same single read as in onConfigLoaded; err is passed through unchanged.
        ADConfigCallback callback = configCallback;
        if (null != callback) {
            callback.onResult(err);
        }
    }

    public static void setConfigCallback(ADConfigCallback callback) {
        configCallback = callback;
    }
}
