// Stand-in for the Headline ad SDK (a vendor AAR that no registry serves; the tree names none of its
// classes, so these names are the stand-in's own): SDK init and one ad of any type, the plain ad of
// adstub.PlaceholderAd, whose load fills once init() has run and a code id is given.
package com.headline.ads;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;

import adstub.PlaceholderAd;

public class HeadlineAd extends PlaceholderAd {
    private static String appId;

    public static void init(Context context, String id) {
        if (context != null && !TextUtils.isEmpty(id)) {
            appId = id;
        }
    }

    public static boolean isInitialized() {
        return appId != null;
    }

    public HeadlineAd(String codeId, String type, Listener listener) {
        super("Headline", "Code", Color.rgb(170, 60, 30), codeId, type, listener);
    }

    @Override
    protected int errorCode() {
        return appId == null ? 40000 : TextUtils.isEmpty(codeId) ? 40006 : 0;
    }

    @Override
    protected String errorMessage(int code) {
        return code == 40000 ? "SDK not initialized" : "invalid code id";
    }
}
