/*
 * Loads one GDT unified native ad per request and stores the raw SDK object in nativeAds under the
 * ADParam id. A converted NativeAdData goes to the mediation layer through
 * setNativeDataLoadSuccess. Opening builds a full-size FrameLayout with a close TextView,
 * registers it as the click area of the native data and records it in nativeViews. Closing removes
 * that frame, destroys the SDK ad and marks the item closed. Open and close find everything only
 * by id, so both arrays must be cleared together. When fullScreenAgent is null, closeNatPlaque
 * does only the native close.
 */
package ad.gdt.agent;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.qq.e.ads.interstitial2.UnifiedInterstitialAD;
import com.qq.e.ads.nativ.NativeADEventListener;
import com.qq.e.ads.nativ.NativeADUnifiedListener;
import com.qq.e.ads.nativ.NativeUnifiedAD;
import com.qq.e.ads.nativ.NativeUnifiedADData;
import com.qq.e.ads.nativ.widget.NativeAdContainer;
import com.qq.e.comm.util.AdError;
import com.brilavan.ad.common.ADContainer;
import com.brilavan.ad.common.ADParam;
import com.brilavan.ad.common.SDKManager;
import com.brilavan.ad.nat.NativeAdData;
import com.brilavan.ad.nat.NativeData;
import com.brilavan.core.common.ui.UIConmentUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Self-rendered ads ("msg", "natBanner"), keyed by ADParam id. The load hands a NativeAdData to
 * the SDK manager; a natBanner opens in the SDK's NativeBannerView, the other opens draw it through
 * its register listener into a frame with a close button. "natPlaque" is loaded and shown by the
 * full-screen agent, so its close goes there.
 */
public class GdtNativeAgent {
    public String logTag = "GDTNativeAgent";
    /**
     * Only the first ad of each load is kept here. A second load under the same id overwrites the
     * entry.
     */
    public SparseArray<NativeUnifiedADData> nativeAds = new SparseArray<>();
    /**
     * Frames added by openNative, kept per id so that closeNative can take them off the screen.
     */
    public SparseArray<FrameLayout> nativeViews = new SparseArray<>();
    /**
     * Set from outside and read only by closeNatPlaque, which also works when it is null.
     */
    public GdtFullScreenAgent fullScreenAgent;

    public GdtNativeAgent() {
    }

    /**
     * The SDK ad as the mediation's native data: texts, the image when it has one (else it renders
     * as a model), and a register listener that binds the ad to the host's layout.
     */
    public static NativeAdData toNativeAdData(Context context, final ADParam adParam, final NativeUnifiedADData data) {
        NativeAdData nativeAdData = new NativeAdData(context, adParam);
        nativeAdData.setTittle(data.getTitle());
        nativeAdData.setDesc(data.getDesc());
        nativeAdData.setButtonText(data.getButtonText());
        // The icon and image URLs are copied only when they are non-empty, so a missing URL leaves
        // the NativeAdData untouched.
        if (!TextUtils.isEmpty(data.getIconUrl())) {
            nativeAdData.setIconBitmapUrl(data.getIconUrl());
        }
        // Only the main image decides the render type: an ad with an icon but no image still gets
        // the model type.
        if (!TextUtils.isEmpty(data.getImgUrl())) {
            nativeAdData.setImageList(Collections.singletonList(data.getImgUrl()));
            nativeAdData.setRenderType(NativeData.Ad_Render_Type_SignleImg);
        } else {
            nativeAdData.setRenderType(NativeData.Ad_Render_Type_Model);
        }
        // The raw SDK object travels inside the NativeAdData. GdtYuansAgent.closeYuans casts it
        // back to destroy it.
        nativeAdData.setData(data);
        // SDK events go straight to the ADParam callbacks. Exposure counts as the show, and an SDK
        // error after binding is reported as an open failure with the numeric code turned into a
        // string.
        data.setNativeAdEventListener(new NativeADEventListener() {
            @Override
            public void onADExposed() {
                adParam.onADShow();
            }

            @Override
            public void onADClicked() {
                adParam.onClicked();
            }

            @Override
            public void onADError(AdError adError) {
                adParam.openFail(String.valueOf(adError.getErrorCode()), adError.getErrorMsg());
            }
        });
        nativeAdData.setRegisterListener(new NativeData.RegisterListener() {
            @Override
            public void registerAd(ViewGroup layout, List<View> views, FrameLayout.LayoutParams layoutParams) {
                // The host's layout gets a NativeAdContainer inserted at index 0, beneath its
                // existing children. The ad is bound to it with the given click views. The
                // layoutParams argument is not read.
                NativeAdContainer adContainer = new NativeAdContainer(layout.getContext());
                layout.addView(adContainer, 0, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
                data.bindAdToView(layout.getContext(), adContainer, null, views);
            }
        });
        return nativeAdData;
    }

    /**
     * Loads with the application context. The result arrives later in the listener, so the ADParam
     * status changes only there and never on return from this method.
     */
    public final void loadNative(final ADParam adParam) {
        final Context context = SDKManager.getInstance().getApplication();
        NativeUnifiedAD nativeUnifiedAD = new NativeUnifiedAD(context, adParam.getCode(), new NativeADUnifiedListener() {
            @Override
            public void onADLoaded(List<NativeUnifiedADData> list) {
                // A null or empty list counts as a load failure with an empty error code.
                if (list == null || list.isEmpty()) {
                    adParam.setStatusLoadFail("", "no native ad");
                    return;
                }
                Log.d(logTag, "native load success,id=" + adParam.getId() + ",type=" + adParam.getType());
                // loadData(1) asks for a single ad, and only list.get(0) is stored and converted.
                nativeAds.put(adParam.getId(), list.get(0));
                adParam.setNativeDataLoadSuccess(toNativeAdData(context, adParam, list.get(0)));
            }

            @Override
            public void onNoAD(AdError adError) {
                Log.d(logTag, "native load fail,errorCode=" + adError.getErrorCode() + ",errorMsg=" + adError.getErrorMsg());
                adParam.setStatusLoadFail(String.valueOf(adError.getErrorCode()), adError.getErrorMsg());
            }
        });
        nativeUnifiedAD.loadData(1);
    }

    /**
     * msg and natBanner share the same load; they differ only in how they are opened.
     */
    public void loadMsg(ADParam adParam) {
        loadNative(adParam);
    }

    public void loadNatBanner(ADParam adParam) {
        loadNative(adParam);
    }

    /**
     * Draws the loaded native data into a full-screen frame with a close button, and reports the
     * open.
     */
    public final void openNative(final ADParam adParam, ADContainer container, String key) {
        // The data is fetched from SDKManager, not from nativeAds. A missing item, container or
        // activity fails the open before any view is built.
        NativeData nativeData = SDKManager.getInstance().getNativeData(adParam);
        if (nativeData == null || container == null || container.getActivity() == null) {
            adParam.openFail("", "native data is null or container|container's activity is null");
            return;
        }
        Activity activity = container.getActivity();
        FrameLayout frameLayout = new FrameLayout(activity);
        frameLayout.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        TextView closeView = new TextView(activity);
        closeView.setText("Close");
        closeView.setTextColor(Color.BLACK);
        closeView.setBackgroundColor(Color.LTGRAY);
        // The close button runs closeNative for this id, which removes this frame and destroys the
        // ad.
        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeNative(adParam);
            }
        });
        frameLayout.addView(closeView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
        container.addADView(frameLayout, key);
        // Recorded before registration so that closeNative can find the frame by id.
        nativeViews.put(adParam.getId(), frameLayout);
        // The whole frame is the only click view; the close button is a child of it.
        List<View> clickViews = new ArrayList<>();
        clickViews.add(frameLayout);
        // Null layout params are passed. The register listener built in toNativeAdData does not
        // read them.
        nativeData.registerView(frameLayout, clickViews, (FrameLayout.LayoutParams) null);
        // Success is reported as soon as the views are registered, before any exposure callback
        // arrives.
        adParam.openSuccess();
    }

    /**
     * natSplash, plaque and msg use the same openNative and differ only by the container key
     * passed.
     */
    public void openNatSplash(ADParam adParam, ADContainer container) {
        openNative(adParam, container, "natSplash");
    }

    /**
     * natBanner is drawn by SelfRenderViews with the plaque flag false into nativeViews. Its close
     * callback runs closeNative.
     */
    public void openNatBanner(final ADParam adParam, ADContainer container) {
        SelfRenderViews.open(adParam, container, false, nativeViews, new Runnable() {
            @Override
            public void run() {
                closeNative(adParam);
            }
        });
    }

    public void openNatPlaque(ADParam adParam, ADContainer container) {
        openNative(adParam, container, "plaque");
    }

    public void openMsg(ADParam adParam, ADContainer container) {
        openNative(adParam, container, "msg");
    }

    /**
     * Removes the frame, drops both entries and destroys the SDK ad when one is stored.
     * setStatusClosed runs in every case, even for an id that was never loaded or opened.
     */
    public final void closeNative(ADParam adParam) {
        UIConmentUtil.removeView(nativeViews.get(adParam.getId()));
        nativeViews.remove(adParam.getId());
        NativeUnifiedADData data = nativeAds.get(adParam.getId());
        nativeAds.remove(adParam.getId());
        if (data != null) {
            data.destroy();
        }
        adParam.setStatusClosed();
    }

    public void closeNatSplash(ADParam adParam) {
        closeNative(adParam);
    }

    public void closeNatBanner(ADParam adParam) {
        closeNative(adParam);
    }

    /**
     * A "natPlaque" item lives in the full-screen agent: closing its ad runs that agent's close.
     */
    public void closeNatPlaque(ADParam adParam) {
        // The interstitial stored under the same id is closed first. The native bookkeeping for
        // that id is then cleared as well.
        UnifiedInterstitialAD unifiedInterstitialAD = fullScreenAgent == null ? null : fullScreenAgent.fullScreenAds.get(adParam.getId());
        if (unifiedInterstitialAD != null) {
            unifiedInterstitialAD.close();
        }
        closeNative(adParam);
    }

    public void closeMsg(ADParam adParam) {
        closeNative(adParam);
    }
}
