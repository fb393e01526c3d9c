// Stand-in for the GDT ad SDK (com.qq.e, a vendor AAR no registry serves): one native ad. Its texts name
// the placement; its icon and image are pictures under the app's AD_PICTURE_BASE meta-data ("" when
// that is not set). bindAdToView puts the placeholder into the
// container: exposure when it is on screen, a tap on a click view is a click.
package com.qq.e.ads.nativ;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import com.brilavan.core.common.utils.CommonUtils;
import com.qq.e.ads.nativ.widget.NativeAdContainer;
import com.qq.e.comm.util.PlaceholderView;

import java.util.List;

public class NativeUnifiedADData {
    private final Context context;
    private final String posId;
    private final int index;
    private NativeADEventListener listener;

    NativeUnifiedADData(Context context, String posId, int index) {
        this.context = context;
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
        return picture("/icon.png");
    }

    public String getImgUrl() {
        return picture("/image.png");
    }

    private String picture(String name) {
        String base = CommonUtils.getMetaData(context, "AD_PICTURE_BASE");
        return base.isEmpty() ? "" : base + name;
    }

    public void setNativeAdEventListener(NativeADEventListener listener) {
        this.listener = listener;
    }

    /**
     * Ignores logoParams, which the GDT SDK uses to place its ad logo. It also replaces the
     * container's own views with the placeholder, where the GDT SDK keeps the app's self-rendered
     * views.
     */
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
        }, click, null), new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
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
