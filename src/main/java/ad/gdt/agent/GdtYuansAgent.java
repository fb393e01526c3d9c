/*
 * Loads one native ad per ADParam id and converts it with GdtNativeAgent.toNativeAdData. The
 * converted data is kept in yuansAds and also handed to the mediation layer. openYuans draws it
 * into a new frame added to the container, with that frame as the only click view. closeYuans
 * detaches the frame, casts the stored data back to the SDK object to destroy it, and marks the
 * item closed.
 */
package ad.gdt.agent;

import android.util.Log;
import android.util.SparseArray;
import android.view.View;
import android.widget.FrameLayout;

import com.qq.e.ads.nativ.NativeADUnifiedListener;
import com.qq.e.ads.nativ.NativeUnifiedAD;
import com.qq.e.ads.nativ.NativeUnifiedADData;
import com.qq.e.comm.util.AdError;
import com.brilavan.ad.common.ADContainer;
import com.brilavan.ad.common.ADParam;
import com.brilavan.ad.common.SDKManager;
import com.brilavan.ad.nat.NativeAdData;
import com.brilavan.core.common.ui.UIConmentUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * "yuans" ads: a native ad that the agent itself shows in the "yuans" container, keyed by ADParam
 * id; the load also hands its NativeAdData to the SDK manager.
 */
public class GdtYuansAgent {
    public String logTag = "GDTYuansAgent";
    /**
     * Unlike GdtNativeAgent, this keeps the converted data rather than the raw SDK ad; the raw ad
     * is reached through getData.
     */
    public SparseArray<NativeAdData> yuansAds = new SparseArray<>();
    public SparseArray<FrameLayout> yuansViews = new SparseArray<>();

    public GdtYuansAgent() {
    }

    public void loadYuans(final ADParam adParam) {
        NativeUnifiedAD nativeUnifiedAD = new NativeUnifiedAD(SDKManager.getInstance().getApplication(), adParam.getCode(), new NativeADUnifiedListener() {
            @Override
            public void onADLoaded(List<NativeUnifiedADData> list) {
                // A null or empty list counts as a load failure with an empty error code.
                if (list == null || list.isEmpty()) {
                    adParam.setStatusLoadFail("", "no yuans ad");
                    return;
                }
                Log.d(logTag, "yuans load success,id=" + adParam.getId());
                NativeAdData nativeAdData = GdtNativeAgent.toNativeAdData(SDKManager.getInstance().getApplication(), adParam, list.get(0));
                yuansAds.put(adParam.getId(), nativeAdData);
                adParam.setNativeDataLoadSuccess(nativeAdData);
            }

            @Override
            public void onNoAD(AdError adError) {
                Log.d(logTag, "yuans load fail,errorCode=" + adError.getErrorCode() + ",errorMsg=" + adError.getErrorMsg());
                adParam.setStatusLoadFail(String.valueOf(adError.getErrorCode()), adError.getErrorMsg());
            }
        });
        nativeUnifiedAD.loadData(1);
    }

    public void openYuans(ADParam adParam, ADContainer container) {
        // The open reads this agent's own entry, so it fails for any id this agent did not load.
        NativeAdData nativeAdData = yuansAds.get(adParam.getId());
        if (nativeAdData == null || container == null || container.getActivity() == null) {
            adParam.openFail("", "yuans ad is null or container|container's activity is null");
            return;
        }
        FrameLayout frameLayout = new FrameLayout(container.getActivity());
        container.addADView(frameLayout, "yuans");
        yuansViews.put(adParam.getId(), frameLayout);
        List<View> clickViews = new ArrayList<>();
        clickViews.add(frameLayout);
        // Null layout params are passed; the listener set in toNativeAdData does not read them.
        nativeAdData.registerView(frameLayout, clickViews, (FrameLayout.LayoutParams) null);
        // Success is reported right after registration, before any exposure callback.
        adParam.openSuccess();
    }

    public void closeYuans(ADParam adParam) {
        UIConmentUtil.removeView(yuansViews.get(adParam.getId()));
        yuansViews.remove(adParam.getId());
        NativeAdData nativeAdData = yuansAds.get(adParam.getId());
        yuansAds.remove(adParam.getId());
        // Destroy runs only when data was stored. The cast relies on toNativeAdData having set the
        // SDK object as the data.
        if (nativeAdData != null) {
            ((NativeUnifiedADData) nativeAdData.getData()).destroy();
        }
        adParam.setStatusClosed();
    }
}
