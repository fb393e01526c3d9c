// Stand-in for the GDT ad SDK (com.qq.e, a vendor AAR no registry serves): a rewarded video. A load fills
// (callbacks on the main looper); a show puts the placeholder over the activity, the "video" plays for
// VIDEO_MS and then rewards; a tap is a click, "Close" closes it (before the end: no reward).
package com.qq.e.ads.rewardvideo;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;

import com.qq.e.comm.managers.GDTAdSdk;
import com.qq.e.comm.util.AdError;
import com.qq.e.comm.util.PlaceholderView;

import java.util.HashMap;
import java.util.Map;

public class RewardVideoAD {
    /**
     * A fixed one second of play before the reward, where the GDT SDK plays the ad's own video to
     * its end.
     */
    public static final long VIDEO_MS = 1000;
    private final String posId;
    private final RewardVideoADListener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean loaded;
    private PlaceholderView view;

    public RewardVideoAD(Context context, String posId, RewardVideoADListener listener) {
        this.posId = posId;
        this.listener = listener;
    }

    public void loadAD() {
        GDTAdSdk.post(new Runnable() {
            @Override
            public void run() {
                AdError error = GDTAdSdk.checkLoad(posId);
                if (error != null) {
                    listener.onError(error);
                    return;
                }
                loaded = true;
                listener.onADLoad();
                listener.onVideoCached();
            }
        });
    }

    public void showAD(Activity activity) {
        if (!loaded || view != null) {
            listener.onError(new AdError(4014, "no ad to show"));
            return;
        }
        final Runnable complete = new Runnable() {
            public void run() {
                listener.onVideoComplete();
                Map<String, Object> reward = new HashMap<>();
                reward.put("transId", posId + "-" + System.currentTimeMillis());
                listener.onReward(reward);
            }
        };
        view = new PlaceholderView(activity, "GDT rewarded video " + posId, new Runnable() {
            public void run() {
                listener.onADExpose();
                handler.postDelayed(complete, VIDEO_MS);
            }
        }, new Runnable() {
            public void run() {
                listener.onADClick();
            }
        }, new Runnable() {
            public void run() {
                handler.removeCallbacks(complete);
                view.detach();
                listener.onADClose();
            }
        });
        activity.addContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }
}
