/*
 * FrameLayout subclass for a banner, built from a Context alone.
 */
package com.brilavan.ad.banner;

import android.content.Context;
import android.widget.FrameLayout;

public class BannerView extends FrameLayout {
    public BannerView(Context context) {

        super(context);
    }

    public void loadAD(String positionName) {

    }

}
