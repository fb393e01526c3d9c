/*
 * Declares native calls for the invite features: login, info, paged draw and contribution lists,
 * binding, withdrawal, reports, sharing and ranking. Native code returns every result through
 * responseInviteCallBack, which hands the id, result and extend strings to the one listener set by
 * setInviteResponseCallback.
 */
package com.brilavan.core.kinetic.jni;

import android.util.Log;

public class InviteNative {

    public interface InviteResponseCallback {
        void onResponse(int id, String result, String extend);
    }

    public static InviteResponseCallback responseCallback;

    public static native void nativeInviteLogin();

    public static native void nativeGetInviteInfo();

    /**
     * offset and pageSize are passed straight to native code for paging.
     */
    public static native void nativeGetDrawList(int offset, int pageSize);

    public static native void nativeGetDevoteList(int offset, int pageSize);

    public static native void nativeInviteBindWX(String name, String avatarUrl, String extInfo, String wxNo);

    public static native void nativeInviteWithDraw(int amount, float cash);

    public static native void nativeInviteVisit();

    public static native void nativeADReport(int adType);

    public static native void nativePassReport(int serviceId);

    public static native void nativeInviteShare();

    public static native void nativeGetRankInfo();

    public static void  setInviteResponseCallback(InviteResponseCallback cb){
        responseCallback = cb;
    }

    //for jni callback
    public static void responseInviteCallBack(int id,String result ,String extend){
        // Read once into a local so the check and call agree; when no listener is set the result
        // is only logged and dropped.
        InviteResponseCallback callback = responseCallback;
        if(null != callback){
            callback.onResponse(id, result, extend);
        } else {
            Log.e("error", "callback is null, plz call setInviteResponseCallback.");
        }
    }

}
