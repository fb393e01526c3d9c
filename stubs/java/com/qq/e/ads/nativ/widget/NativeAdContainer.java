// Stand-in for the GDT ad SDK (com.qq.e, a vendor AAR no registry serves): the container a native ad binds to.
package com.qq.e.ads.nativ.widget;

import android.content.Context;
import android.widget.FrameLayout;

public class NativeAdContainer extends FrameLayout {
    public NativeAdContainer(Context context) {
        super(context);
    }
}
