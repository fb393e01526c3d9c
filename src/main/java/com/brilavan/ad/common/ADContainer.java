/*
 * Host that an ad can draw on: its Activity and a slot for ad views.
 */
package com.brilavan.ad.common;

import android.app.Activity;
import android.view.View;

public interface ADContainer {
    public Activity getActivity();
    public void addADView(View adView, String positionName);//加入广告view
}
