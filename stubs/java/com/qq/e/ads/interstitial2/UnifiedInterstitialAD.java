// Stand-in for the GDT ad SDK (com.qq.e, a vendor AAR no registry serves): an interstitial, plain or full
// screen. A load fills (callbacks on the main looper); a show puts the placeholder over the activity;
// a tap on it is a click, its "Close" or close() closes it.
package com.qq.e.ads.interstitial2;

import android.app.Activity;
import android.view.ViewGroup;

import com.qq.e.ads.cfg.VideoOption;
import com.qq.e.comm.managers.GDTAdSdk;
import com.qq.e.comm.util.AdError;
import com.qq.e.comm.util.PlaceholderView;

public class UnifiedInterstitialAD {
    private final String posId;
    private UnifiedInterstitialADListener listener;
    private UnifiedInterstitialMediaListener mediaListener;
    private boolean loaded;
    private PlaceholderView view;

    public UnifiedInterstitialAD(Activity activity, String posId, UnifiedInterstitialADListener listener) {
        this.posId = posId;
        this.listener = listener;
    }

    /**
     * Empty body, like the three setters below: the GDT SDK applies these video settings, while
     * this stub ignores them.
     */
    public void setVideoOption(VideoOption option) {
    }

    public void setVideoPlayPolicy(int policy) {
    }

    public void setMaxVideoDuration(int seconds) {
    }

    public void setMinVideoDuration(int seconds) {
    }

    public void setMediaListener(UnifiedInterstitialMediaListener mediaListener) {
        this.mediaListener = mediaListener;
    }

    public void loadAD() {
        load(false);
    }

    public void loadFullScreenAD() {
        load(true);
    }

    private void load(final boolean video) {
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
                loaded = true;
                listener.onADReceive();
                if (video && listener != null) {
                    listener.onVideoCached();
                }
            }
        });
    }

    public void show(Activity activity) {
        open(activity, "GDT interstitial " + posId);
    }

    public void showFullScreenAD(Activity activity) {
        open(activity, "GDT full screen video " + posId);
    }

    private void open(Activity activity, String label) {
        if (listener == null) {
            return;
        }
        if (!loaded || view != null) {
            listener.onRenderFail();
            return;
        }
        view = new PlaceholderView(activity, label, new Runnable() {
            public void run() {
                if (listener != null) listener.onADExposure();
                if (mediaListener != null) mediaListener.onVideoStart();
            }
        }, new Runnable() {
            public void run() {
                if (listener != null) listener.onADClicked();
            }
        }, new Runnable() {
            public void run() {
                close();
            }
        });
        activity.addContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        listener.onADOpened();
    }

    /**
     * Closes the ad on screen, if any, and reports it once.
     */
    public void close() {
        PlaceholderView shown = view;
        if (shown == null) {
            return;
        }
        view = null;
        loaded = false;
        shown.detach();
        if (listener != null) {
            listener.onADClosed();
        }
    }

    public void destroy() {
        close();
        listener = null;
        mediaListener = null;
    }
}
