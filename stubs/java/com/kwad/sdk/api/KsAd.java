// Stand-in for the KuaiShou ad SDK (com.kwad.sdk, a vendor AAR that no registry serves; beside
// KsSplashScreenAd the tree names none of its classes, so these names are the stand-in's own): SDK init and
// one interstitial, video or feed ad. load() fills, its callbacks on the main looper, once init() has run
// and a position id is given; its pictures are named under the
// app's AD_PICTURE_BASE meta-data; getView() is the plain placeholder:
// being attached to a window is the exposure, a tap is a click, "Close" closes it (a rewarded video
// on screen for REWARD_MILLIS gives its reward first). No network.
package com.kwad.sdk.api;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.brilavan.core.common.utils.CommonUtils;

public class KsAd {
    public interface Listener {
        void onLoad();

        void onError(int code, String message);

        void onShow();

        void onClick();

        void onReward();

        void onClose();
    }

    private static String appId;
    private final String codeId;
    private final String type;
    private final Listener listener;
    public static final long REWARD_MILLIS = 15000;
    private boolean loaded;
    private long shownAt;
    private View view;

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
        this.codeId = codeId;
        this.type = type;
        this.listener = listener;
    }

    public void load() {
        post(() -> {
            int code = check(codeId);
            if (code != 0) {
                listener.onError(code, "no ad: " + code);
            } else {
                loaded = true;
                listener.onLoad();
            }
        });
    }

    public String getTitle() {
        return "KuaiShou " + type + " ad";
    }

    public String getDescription() {
        return "Position " + codeId;
    }

    public String getButtonText() {
        return "Open";
    }

    /** Its "icon" or "image": a picture under the app's AD_PICTURE_BASE meta-data, "" when that is not set. */
    public String getPictureUrl(Context context, String name) {
        String base = CommonUtils.getMetaData(context, "AD_PICTURE_BASE");
        return base.isEmpty() ? "" : base + "/" + name + ".png";
    }

    /** The ad's placeholder, made once; null until loaded or after destroy. */
    public View getView(Context context) {
        if (!loaded || view != null) {
            return view;
        }
        FrameLayout frame = new FrameLayout(context) {
            private boolean exposed;

            @Override
            protected void onAttachedToWindow() {
                super.onAttachedToWindow();
                if (!exposed) {
                    exposed = true;
                    shownAt = SystemClock.uptimeMillis();
                    listener.onShow();
                }
            }
        };
        frame.setBackgroundColor(Color.rgb(110, 40, 130));
        TextView text = new TextView(context);
        text.setText(getTitle() + " · " + getDescription());
        text.setTextColor(Color.WHITE);
        text.setGravity(Gravity.CENTER);
        frame.addView(text, new FrameLayout.LayoutParams(-1, -1));
        frame.setOnClickListener(v -> listener.onClick());
        TextView close = new TextView(context);
        close.setText("Close");
        close.setTextColor(Color.BLACK);
        close.setBackgroundColor(Color.rgb(240, 240, 240));
        close.setPadding(16, 8, 16, 8);
        close.setOnClickListener(v -> {
            if ("video".equals(type) && SystemClock.uptimeMillis() - shownAt >= REWARD_MILLIS) {
                listener.onReward();
            }
            listener.onClose();
        });
        frame.addView(close, new FrameLayout.LayoutParams(-2, -2, Gravity.TOP | Gravity.END));
        view = frame;
        return view;
    }

    public void destroy() {
        if (view != null && view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        view = null;
        loaded = false;
    }
}
