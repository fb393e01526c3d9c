// Stand-in shared by the ad SDK stand-ins HeadlineAd, KsAd and QpayAd (vendor SDKs and a house-ad
// service that can't be had here): the plain ad of any type that each of them is. load() fills, its
// callbacks on the main looper, unless the SDK's own check gives an error code; its pictures are named
// under the app's AD_PICTURE_BASE meta-data; getView() is the plain placeholder: being attached to a
// window is the exposure, a tap is a click, "Close" closes it (a rewarded video on screen for
// REWARD_MILLIS gives its reward first). No network.
package adstub;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.brilavan.core.common.utils.CommonUtils;

public abstract class PlaceholderAd {
    public interface Listener {
        void onLoad();

        void onError(int code, String message);

        void onShow();

        void onClick();

        void onReward();

        void onClose();
    }

    public static final long REWARD_MILLIS = 15000;
    protected final String codeId;
    private final String type;
    private final Listener listener;
    private final String vendor;
    private final String idName;
    private final int colour;
    private boolean loaded;
    private long shownAt;
    private View view;

    /** vendor and idName head the title and the description; colour is the placeholder's background. */
    protected PlaceholderAd(String vendor, String idName, int colour, String codeId, String type, Listener listener) {
        this.vendor = vendor;
        this.idName = idName;
        this.colour = colour;
        this.codeId = codeId;
        this.type = type;
        this.listener = listener;
    }

    /** The SDK's own check before a load fills: 0, or the error code it reports. */
    protected abstract int errorCode();

    /** The message reported with an error code of errorCode(). */
    protected abstract String errorMessage(int code);

    public void load() {
        new Handler(Looper.getMainLooper()).post(() -> {
            int code = errorCode();
            if (code != 0) {
                listener.onError(code, errorMessage(code));
            } else {
                loaded = true;
                listener.onLoad();
            }
        });
    }

    public String getTitle() {
        return vendor + " " + type + " ad";
    }

    public String getDescription() {
        return idName + " " + codeId;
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
        frame.setBackgroundColor(colour);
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
