// Stand-in for the Qpay ad service (house ads from a backend that can't be had here; the tree names none
// of its classes, so these names are the stand-in's own): one ad of any type, the plain ad of
// adstub.PlaceholderAd, whose load fills when a code id is given.
package com.qpay.ads;

import android.graphics.Color;
import android.text.TextUtils;

import adstub.PlaceholderAd;

public class QpayAd extends PlaceholderAd {

    public QpayAd(String codeId, String type, Listener listener) {
        super("Qpay", "Code", Color.rgb(30, 110, 60), codeId, type, listener);
    }

    @Override
    protected int errorCode() {
        return TextUtils.isEmpty(codeId) ? 1001 : 0;
    }

    @Override
    protected String errorMessage(int code) {
        return "invalid code id";
    }
}
