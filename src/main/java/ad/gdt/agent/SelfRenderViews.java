/*
 * Renders a loaded native ad with the mediation's own banner or plaque view instead of the SDK's.
 * open fetches the NativeData the manager holds for the param and builds the view. It registers
 * the view so taps count as clicks, stores it in the caller's SparseArray under the param id and
 * reports success. The caller keeps that array and later passes the stored view to close. The
 * Runnable it supplies is what the view's close image triggers.
 */
package ad.gdt.agent;

import android.app.Activity;
import android.util.SparseArray;
import android.view.View;
import android.widget.FrameLayout;

import com.brilavan.ad.common.ADContainer;
import com.brilavan.ad.common.ADParam;
import com.brilavan.ad.common.SDKManager;
import com.brilavan.ad.nat.NativeAdData;
import com.brilavan.ad.nat.NativeBannerView;
import com.brilavan.ad.nat.NativeData;
import com.brilavan.ad.nat.NativePlaqueView;
import com.brilavan.core.common.ui.DipUtils;
import com.brilavan.core.common.ui.UIConmentUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * The SDK's self-rendered views for an agent's loaded native ad: a natBanner in NativeBannerView (in
 * the container), a natPlaque in NativePlaqueView (in its own dialog). The view is registered with the
 * ad as its layout and click view, and its close image runs the agent's close.
 */
public final class SelfRenderViews {

    /**
     * Holds static methods only, so it is never instantiated.
     */
    private SelfRenderViews() {
    }

    /** Draws the view, keeps it in views under the param's id and reports the open (or its failure). */
    public static void open(ADParam adParam, ADContainer container, boolean plaque, SparseArray<FrameLayout> views, final Runnable close) {
        NativeData nativeData = SDKManager.getInstance().getNativeData(adParam);
        // Anything other than NativeAdData, null included, fails the open before any view is
        // built.
        if (!(nativeData instanceof NativeAdData) || container == null || container.getActivity() == null) {
            adParam.openFail("", "native data is null or container|container's activity is null");
            return;
        }
        Activity activity = container.getActivity();
        FrameLayout view;
        if (plaque) {
            NativePlaqueView plaqueView = new NativePlaqueView(activity);
            // The method reference adapts the caller's Runnable to the view's close listener.
            plaqueView.setClickCloseListener(close::run);
            // The plaque is 300 dp wide, converted to pixels; at density 2.0 that is 600 px. Its
            // height wraps the content.
            plaqueView.renderView((NativeAdData) nativeData, DipUtils.dip2px(activity, 300.0F), FrameLayout.LayoutParams.WRAP_CONTENT);
            // The plaque is never added to the container here.
            view = plaqueView;
        } else {
            NativeBannerView bannerView = new NativeBannerView(activity);
            bannerView.renderView((NativeAdData) nativeData, true, true);
            bannerView.setClickCloseListener(close::run);
            // Only the banner is placed in the container, under the name "natBanner".
            container.addADView(bannerView, "natBanner");
            view = bannerView;
        }
        List<View> clickViews = new ArrayList<>();
        // The whole rendered view is the single click view.
        clickViews.add(view);
        // The cast picks the registerView overload; no layout params are supplied.
        nativeData.registerView(view, clickViews, (FrameLayout.LayoutParams) null);
        // A later open for the same id replaces the stored view.
        views.put(adParam.getId(), view);
        // Success is reported synchronously here, unlike ModelAdAgent's opens.
        adParam.openSuccess();
    }

    /** Takes a view that open drew down: out of its parent, and a plaque's dialog cancelled. */
    public static void close(View view) {
        // Works for both kinds: a banner leaves its container, and a plaque leaves whatever parent
        // it has.
        UIConmentUtil.removeView(view);
        if (view instanceof NativePlaqueView && ((NativePlaqueView) view).dialog != null) {
            ((NativePlaqueView) view).dialog.cancel();
        }
    }
}
