/*
 * Keeps one SDK ad per ADParam id for any source whose ads extend PlaceholderAd, and turns their
 * callbacks into the mediation's ADParam status calls. loadAd stores the new ad in ads before
 * starting its load, openAd looks it up and adds its view to the container, and closeAd removes
 * and destroys it. The load listener reports native types through toNativeAdData. A video's open
 * result waits for its close, and every SDK close ends in closeAd.
 */
package ad.gdt.agent;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.brilavan.ad.common.ADContainer;
import com.brilavan.ad.common.ADParam;
import com.brilavan.ad.common.SDKManager;
import com.brilavan.ad.nat.AdNativeRend;
import com.brilavan.ad.nat.NativeAdData;
import com.brilavan.ad.nat.NativeData;
import com.brilavan.core.common.ui.UIConmentUtil;

import java.util.Collections;
import java.util.List;

import adstub.PlaceholderAd;

/**
 * What the Headline, Qpay and KuaiShou agents share: their SDK's ads keyed by ADParam id. A native type
 * (msg, yuans, nat*) hands its NativeAdData to the SDK manager, any other reports load success; an open
 * puts the ad's view into the container under the given name; the ad's own close, like a caller's close,
 * tears it down.
 */
public abstract class ModelAdAgent<A extends PlaceholderAd> {
    /**
     * Tag for this agent's load logs; each subclass passes its own.
     */
    public String logTag;
    /**
     * Keyed by ADParam.getId(). A put for an id already present replaces the stored ad.
     */
    public SparseArray<A> ads = new SparseArray<>();

    protected ModelAdAgent(String logTag) {
        this.logTag = logTag;
    }

    /** The SDK's ad of that code and type, reporting to the listener. */
    protected abstract A newAd(String code, String type, PlaceholderAd.Listener listener);

    /**
     * The SDK ad as the mediation's native data with its icon and image, rendered as a model: its
     * register listener puts the ad's own view into the host's layout and makes the host's click views
     * report clicks.
     */
    public static NativeAdData toNativeAdData(Context context, final ADParam adParam, final PlaceholderAd ad) {
        NativeAdData nativeAdData = new NativeAdData(context, adParam);
        nativeAdData.setTittle(ad.getTitle());
        nativeAdData.setDesc(ad.getDescription());
        nativeAdData.setButtonText(ad.getButtonText());
        // The icon and image are set only when an image url exists. An ad that has only an icon
        // url gets neither, while its text fields are still filled.
        if (!TextUtils.isEmpty(ad.getPictureUrl(context, "image"))) {
            nativeAdData.setIconBitmapUrl(ad.getPictureUrl(context, "icon"));
            nativeAdData.setImageList(Collections.singletonList(ad.getPictureUrl(context, "image")));
        }
        // Model rendering means the host layout receives the SDK ad's own view through the
        // register listener below.
        nativeAdData.setRenderType(NativeData.Ad_Render_Type_Model);
        nativeAdData.setData(ad);
        nativeAdData.setRegisterListener(new NativeData.RegisterListener() {
            @Override
            public void registerAd(ViewGroup layout, List<View> views, FrameLayout.LayoutParams layoutParams) {
                // The view is built with the host layout's context, not the application.
                View adView = ad.getView(layout.getContext());
                if (adView != null) {
                    // Detaches the view from any earlier parent first, since addView throws
                    // IllegalStateException for a view that already has one.
                    UIConmentUtil.removeView(adView);
                    // Index 0 puts the ad view beneath the host layout's existing children.
                    layout.addView(adView, 0, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
                }
                if (views != null) {
                    for (View view : views) {
                        // Each host click view reports straight to adParam.onClicked, replacing
                        // any click listener it had.
                        view.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                adParam.onClicked();
                            }
                        });
                    }
                }
            }
        });
        return nativeAdData;
    }

    public final void loadAd(final ADParam adParam) {
        final String type = adParam.getType();
        A ad = newAd(adParam.getCode(), type, new PlaceholderAd.Listener() {
            // One flag per loadAd call, because each load builds its own listener.
            boolean rewarded = false;

            @Override
            public void onLoad() {
                Log.d(logTag, "load success,id=" + adParam.getId() + ",type=" + type);
                // "msg" and "yuans" must match exactly, while "natBanner", "natPlaque" or
                // "natSplash" match through contains. "video" or "plaque" takes the plain success
                // below.
                if (type.equals("msg") || type.equals("yuans") || type.contains("nat")) {
                    // The ad is read back from ads by id, which works because put runs before
                    // load, even if the SDK calls onLoad inside load().
                    adParam.setNativeDataLoadSuccess(toNativeAdData(SDKManager.getInstance().getApplication(), adParam, ads.get(adParam.getId())));
                } else {
                    adParam.setStatusLoadSuccess();
                }
            }

            @Override
            public void onError(int code, String message) {
                Log.d(logTag, "load fail,errorCode=" + code + ",errorMsg=" + message);
                // Dropping the failed ad makes a later openAd for this id report openFail.
                ads.remove(adParam.getId());
                adParam.setStatusLoadFail(String.valueOf(code), message);
            }

            @Override
            public void onShow() {
                adParam.onADShow();
                // A rewarded video opens successfully only once it has given its reward.
                if (!type.equals("video")) {
                    // Every non-video type reports open success as soon as it is shown.
                    adParam.openSuccess();
                }
            }

            @Override
            public void onClick() {
                adParam.onClicked();
            }

            @Override
            public void onReward() {
                rewarded = true;
                adParam.onADReward();
            }

            @Override
            public void onClose() {
                // For a video the open result is decided here: success only if onReward came
                // first, otherwise openFail.
                if (type.equals("video")) {
                    if (rewarded) {
                        adParam.openSuccess();
                    } else {
                        adParam.openFail("", "video closed before its reward");
                    }
                }
                // An ad's own close goes through the same teardown as a caller's close, so
                // setStatusClosed is reported for it too.
                closeAd(adParam);
            }
        });
        // Stored before load so that the onLoad lookup above finds it.
        ads.put(adParam.getId(), ad);
        ad.load();
    }

    public final void openAd(ADParam adParam, ADContainer container, String name) {
        A ad = ads.get(adParam.getId());
        // Any of a missing ad, a null container, a null activity or a null view from the ad yields
        // null and one openFail.
        View adView = (ad == null || container == null || container.getActivity() == null) ? null : ad.getView(container.getActivity());
        if (adView == null) {
            adParam.openFail("", "ad is not loaded or container|container's activity is null");
            return;
        }
        // No success is reported here; it comes from the ad's onShow, or for a video from its
        // close.
        container.addADView(adView, name);
    }

    public final void closeAd(ADParam adParam) {
        // Read before removal so the ad can still be destroyed.
        A ad = ads.get(adParam.getId());
        ads.remove(adParam.getId());
        // The ad is null when the load failed or the ad was already closed; the rest of the
        // teardown and setStatusClosed still run.
        if (ad != null) {
            ad.destroy();
        }
        // a msg rendered as a model: the frame AdNativeRend put into the msg layout goes too
        AdNativeRend.getInstance().closeAd(adParam.getPositionName());
        adParam.setStatusClosed();
    }
}
