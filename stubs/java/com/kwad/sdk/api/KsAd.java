// Stand-in for the KuaiShou ad SDK (com.kwad.sdk, a vendor AAR that no registry serves; beside
// KsSplashScreenAd the tree names none of its classes, so these names are the stand-in's own): SDK init and
// one interstitial, video or feed ad, the plain ad of adstub.PlaceholderAd, whose load fills once init()
// has run and a position id is given.
package com.kwad.sdk.api;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import adstub.PlaceholderAd;

public class KsAd extends PlaceholderAd {
    private static String appId;

    public static void init(Context context, String id) {
        if (context != null && !TextUtils.isEmpty(id)) {
            appId = id;
        }
    }

    public static boolean isInitialized() {
        return appId != null;
    }

    /** 0 when a load can fill, else the error code. */
    static int check(String posId) {
        return appId == null ? 40003 : TextUtils.isEmpty(posId) ? 40004 : 0;
    }

    static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    public KsAd(String codeId, String type, Listener listener) {
        super("KuaiShou", "Position", Color.rgb(110, 40, 130), codeId, type, listener);
    }

    @Override
    protected int errorCode() {
        return check(codeId);
    }

    @Override
    protected String errorMessage(int code) {
        return "no ad: " + code;
    }
}
