// Stand-in for the GDT ad SDK (com.qq.e, a vendor AAR no registry serves): a banner view. A load fills it
// with the placeholder (callbacks on the main looper); exposure, click and close come from the placeholder.
package com.qq.e.ads.banner2;

import android.app.Activity;

import com.qq.e.comm.managers.GDTAdSdk;
import com.qq.e.comm.util.AdError;
import com.qq.e.comm.util.PlaceholderView;

public class UnifiedBannerView extends android.widget.FrameLayout {
    private final String posId;
    private UnifiedBannerADListener listener;

    public UnifiedBannerView(Activity activity, String posId, UnifiedBannerADListener listener) {
        super(activity);
        this.posId = posId;
        this.listener = listener;
    }

    public void loadAD() {
        GDTAdSdk.post(new Runnable() {
            @Override
            public void run() {
                if (listener == null) {
                    return;
                }
                AdError error = GDTAdSdk.checkLoad(posId);
                if (error != null) {
                    listener.onNoAD(error);
                    return;
                }
                removeAllViews();
                addView(new PlaceholderView(getContext(), "GDT banner " + posId, new Runnable() {
                    public void run() {
                        if (listener != null) listener.onADExposure();
                    }
                }, new Runnable() {
                    public void run() {
                        if (listener != null) listener.onADClicked();
                    }
                }, new Runnable() {
                    public void run() {
                        if (listener != null) listener.onADClosed();
                    }
                }), new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
                listener.onADReceive();
            }
        });
    }

    public void destroy() {
        listener = null;
        removeAllViews();
    }
}
