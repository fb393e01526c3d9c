// Stand-in for the GDT ad SDK (com.qq.e, a vendor AAR no registry serves): a splash ad. fetchAdOnly fills
// (callbacks on the main looper); showAd puts the placeholder into the given container; its "Close"
// (skip) dismisses it.
package com.qq.e.ads.splash;

import android.content.Context;
import android.os.SystemClock;
import android.view.ViewGroup;

import com.qq.e.comm.managers.GDTAdSdk;
import com.qq.e.comm.util.AdError;
import com.qq.e.comm.util.PlaceholderView;

public class SplashAD {
    private final Context context;
    private final String posId;
    private final SplashADListener listener;
    private boolean loaded;
    private PlaceholderView view;

    /**
     * Ignores fetchDelay, which the GDT SDK uses as the fetch timeout.
     */
    public SplashAD(Context context, String posId, SplashADListener listener, int fetchDelay) {
        this.context = context;
        this.posId = posId;
        this.listener = listener;
    }

    public void fetchAdOnly() {
        GDTAdSdk.post(new Runnable() {
            @Override
            public void run() {
                AdError error = context == null ? new AdError(4003, "context is null") : GDTAdSdk.checkLoad(posId);
                if (error != null) {
                    listener.onNoAD(error);
                    return;
                }
                loaded = true;
                // A fixed expiry 30 minutes from now, where the GDT SDK takes it from the fetched
                // ad.
                listener.onADLoaded(SystemClock.elapsedRealtime() + 30 * 60 * 1000);
            }
        });
    }

    public void showAd(ViewGroup container) {
        if (!loaded || view != null) {
            listener.onNoAD(new AdError(4014, "no ad to show"));
            return;
        }
        view = new PlaceholderView(context, "GDT splash " + posId, new Runnable() {
            public void run() {
                listener.onADExposure();
            }
        }, new Runnable() {
            public void run() {
                listener.onADClicked();
            }
        }, new Runnable() {
            public void run() {
                view.detach();
                listener.onADDismissed();
            }
        });
        container.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }
}
