// Stand-in for the GDT ad SDK (com.qq.e, a vendor AAR no registry serves): SDK initialisation with the app id.
package com.qq.e.comm.managers;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.qq.e.comm.util.AdError;

public final class GDTAdSdk {
    private static String appId;

    private GDTAdSdk() {
    }

    /**
     * Only keeps the id, where the SDK's init sets the SDK up; null or empty input is ignored.
     */
    public static void init(Context context, String id) {
        if (context != null && !TextUtils.isEmpty(id)) {
            appId = id;
        }
    }

    /**
     * Stand-in's own: the error a load answers with, or null when it can fill (SDK initialised and
     * a placement id given). Every ad callback runs later on the main looper.
     */
    public static AdError checkLoad(String posId) {
        if (appId == null) {
            return new AdError(2003, "SDK not initialized");
        }
        if (TextUtils.isEmpty(posId)) {
            return new AdError(4001, "invalid placement id");
        }
        return null;
    }

    public static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
