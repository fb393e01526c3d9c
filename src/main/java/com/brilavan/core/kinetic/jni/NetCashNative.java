/*
 * Declares native calls for the net-cash wallet: awards, login, WeChat binding, records,
 * withdrawals and piggy-bank queries. Each call's result returns asynchronously: native code calls
 * responseNetCashCallBack, which passes id, result and extend to the listener last set with
 * setNetCashResponseCallback.
 */
package com.brilavan.core.kinetic.jni;

import android.util.Log;

public class NetCashNative {

    public static native void nativeNetCashQuickAward(int adType, String extra, int times);

    public static native void nativeNetCashGetRequireWithDraw(String erUrl, String tencentUrl, float sessionCount);

    public static native void nativeNetCashLogin();

    public static native void nativeNetCashEnterWallet();

    public static native void nativeNetCashGetUserInfo(String userInfo, String extraInfo);

    public static native void nativeNetCashBindWX(String name, String avatarUrl, String extInfo, String wxNo);

    public static native void nativeNetCashWXLogin(String openId, String iconUrl, String nickName,String extInfo);

    public static native void nativeNetCashGetRecordRequire(String params);

    public static native void nativeNetCashWithdraw(int type, float amount);

    public static native void nativeNetCashLimitWithdraw(int type, float amount);

    public static native void nativeNetCashGetWithDrawConfig();

    public static native void nativeNetCashGetPiggly();

    public static native void nativeNetCashGetPigglyInfo();

    public interface NetCashResponseCallback {
        void onResponse(int id, String result, String extend);
    }

    /**
     * A single static slot; each set replaces the previous listener.
     */
    public static NetCashResponseCallback responseCallback;

    public static void  setNetCashResponseCallback(NetCashResponseCallback cb){
        responseCallback = cb;
    }

    //for jni callback
    public static void responseNetCashCallBack(int id,String result ,String extend){
        // Read once into a local so that a concurrent reset cannot null it between check and call;
        // without a listener the response is logged and lost.
        NetCashResponseCallback callback = responseCallback;
        if(null != callback){
            callback.onResponse(id, result, extend);
        } else {
            Log.e("error", "callback is null, plz call setNetCashResponseCallback.");
        }
    }
}
