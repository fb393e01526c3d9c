/*
 * Declares native calls for cash exchange, balance reporting, cash configuration and custom
 * events, plus integer type ids for those operations. Native code reports results by calling
 * responseCashCallBack, which forwards to the listener last set with setCashResponseCallback or
 * logs an error when none is set.
 */
package com.brilavan.core.kinetic.jni;

import android.util.Log;

public class CashNative {

    // 事件ID
    public final static int EVENT = 0;
    //余额ID
    public final static int BALANCE = 1;
    //配置ID
    public final static int CONFIG = 2;
    //兑换现金ID
    public final static int CASH = 3;
    //兑换钻石ID
    public final static int DIAMOND = 4;

    public static native void nativeCashMoney(
            int type,
            String data,
            String extra,
            float cash,
            int num);

    public static native void nativeReportBalance(
            int type,
            int amout);

    public static native void nativeGetCashCfg();

    public static native void nativeCustomerEvent(String name, String data);

    public static native void nativeSetDomainType(int domainType);

    public interface CashResponseCallback{
        void onResponse(String code, int type, int operType);
    }

    /**
     * A single static listener; setting a new one replaces the old.
     */
    public static CashResponseCallback responseCallback;

    public static void  setCashResponseCallback(CashResponseCallback cb){
        responseCallback = cb;
    }

    //for jni callback
    public static void responseCashCallBack(String code, int type, int operType){
        // Read once into a local so that the null check and the call see the same listener.
        CashResponseCallback callback = responseCallback;
        if (null != callback) {
            callback.onResponse(code, type, operType);
        }else {
            // With no listener the response is not stored, only logged, so it is lost.
            Log.e("error","callback is null, plz call setCashResponseCallback.");
        }
    }
}
