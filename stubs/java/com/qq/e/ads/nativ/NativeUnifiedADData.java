// Stand-in for the GDT ad SDK (com.qq.e, a vendor AAR no registry serves): one native ad. Its texts name
// the placement; it has no images (nothing is fetched). bindAdToView puts the placeholder into the
// container: exposure when it is on screen, a tap on a click view is a click.
package com.qq.e.ads.nativ;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import com.qq.e.ads.nativ.widget.NativeAdContainer;
import com.qq.e.comm.util.PlaceholderView;

import java.util.List;

public class NativeUnifiedADData {
    private final String posId;
    private final int index;
    private NativeADEventListener listener;

    NativeUnifiedADData(String posId, int index) {
        this.posId = posId;
        this.index = index;
    }

    public String getTitle() {
        return "GDT native ad " + index;
    }

    public String getDesc() {
        return "Placement " + posId;
    }

    public String getButtonText() {
        return "Open";
    }

    public String getIconUrl() {
        return "";
    }

    public String getImgUrl() {
        return "";
    }

    public void setNativeAdEventListener(NativeADEventListener listener) {
        this.listener = listener;
    }

    public void bindAdToView(Context context, NativeAdContainer container, FrameLayout.LayoutParams logoParams, List<View> clickViews) {
        final Runnable click = new Runnable() {
            public void run() {
                if (listener != null) listener.onADClicked();
            }
        };
        container.removeAllViews();
        container.addView(new PlaceholderView(context, getTitle() + " · " + getDesc(), new Runnable() {
            public void run() {
                if (listener != null) listener.onADExposed();
            }
        }, click, null), new FrameLayout.LayoutParams(-1, -1));
        if (clickViews != null) {
            for (View v : clickViews) {
                v.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        click.run();
                    }
                });
            }
        }
    }

    public void destroy() {
        listener = null;
    }
}
