/*
 * Extends HeadlineAgent with native splash, banner and plaque. The splash is put into the
 * container by openAd. The banner and plaque go through SelfRenderViews.open with a plaque flag
 * and this class's views array. Both the close callback handed to SelfRenderViews and the banner
 * and plaque close methods reach closeView, which closes the stored view, drops it and then runs
 * closeAd.
 */
package ad.gdt.agent;

import android.util.SparseArray;
import android.widget.FrameLayout;

import com.brilavan.ad.common.ADContainer;
import com.brilavan.ad.common.ADParam;

/**
 * Headline native splash, banner and plaque: loaded as native data. The splash opens by putting the
 * ad's view under the type's name; the banner and plaque open in the SDK's self-rendered
 * NativeBannerView and NativePlaqueView, kept by ADParam id until closed.
 */
public class HeadlineNativeAgent extends HeadlineAgent {
    /**
     * Views from SelfRenderViews, keyed by ADParam id; closeView reads and removes them.
     */
    public SparseArray<FrameLayout> views = new SparseArray<>();

    public HeadlineNativeAgent() {
        logTag = "HeadlineNativeAgent";
    }

    public void loadNatSplash(ADParam adParam) {
        loadAd(adParam);
    }

    public void loadNatBanner(ADParam adParam) {
        loadAd(adParam);
    }

    public void loadNatPlaque(ADParam adParam) {
        loadAd(adParam);
    }

    public void openNatSplash(ADParam adParam, ADContainer container) {
        openAd(adParam, container, "natSplash");
    }

    public void openNatBanner(ADParam adParam, ADContainer container) {
        openView(adParam, container, false);
    }

    public void openNatPlaque(ADParam adParam, ADContainer container) {
        openView(adParam, container, true);
    }

    public final void openView(final ADParam adParam, ADContainer container, boolean plaque) {
        SelfRenderViews.open(adParam, container, plaque, views, new Runnable() {
            @Override
            public void run() {
                closeView(adParam);
            }
        });
    }

    public final void closeView(ADParam adParam) {
        // The view is closed and dropped before closeAd marks the item closed.
        SelfRenderViews.close(views.get(adParam.getId()));
        views.remove(adParam.getId());
        closeAd(adParam);
    }

    /**
     * The splash close skips views, since openNatSplash never stores a view there.
     */
    public void closeNatSplash(ADParam adParam) {
        closeAd(adParam);
    }

    public void closeNatBanner(ADParam adParam) {
        closeView(adParam);
    }

    public void closeNatPlaque(ADParam adParam) {
        closeView(adParam);
    }
}
