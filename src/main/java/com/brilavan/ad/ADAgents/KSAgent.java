package com.brilavan.ad.ADAgents;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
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
import com.kwad.sdk.api.KsAd;
import com.kwad.sdk.api.KsSplashScreenAd;

import java.util.Collections;
import java.util.List;

/**
 * KuaiShou ads keyed by ADParam id. The splash is loaded into KSSpalsh.ksSplashScreenAd and shown by
 * KSSplashActivity; interstitials (plaque, plaqueVideo), video and msg are loaded here, a msg handing
 * its NativeAdData to the SDK manager, and an open puts the ad's view into the container under the
 * given name; the ad's own close, like a caller's close, tears it down.
 */
public class KSAgent {
    public String logTag = "KSAgent";
    public SparseArray<KsAd> ads = new SparseArray<>();

    public KSAgent() {
    }

    /**
     * The SDK ad as the mediation's native data with its icon and image, rendered as a model: its
     * register listener puts the ad's own view into the host's layout and makes the host's click views
     * report clicks.
     */
    public static NativeAdData toNativeAdData(Context context, final ADParam adParam, final KsAd ad) {
        NativeAdData nativeAdData = new NativeAdData(context, adParam);
        nativeAdData.setTittle(ad.getTitle());
        nativeAdData.setDesc(ad.getDescription());
        nativeAdData.setButtonText(ad.getButtonText());
        if (!TextUtils.isEmpty(ad.getPictureUrl(context, "image"))) {
            nativeAdData.setIconBitmapUrl(ad.getPictureUrl(context, "icon"));
            nativeAdData.setImageList(Collections.singletonList(ad.getPictureUrl(context, "image")));
        }
        nativeAdData.setRenderType(NativeData.Ad_Render_Type_Model);
        nativeAdData.setData(ad);
        nativeAdData.setRegisterListener(new NativeData.RegisterListener() {
            @Override
            public void registerAd(ViewGroup layout, List<View> views, FrameLayout.LayoutParams layoutParams) {
                View adView = ad.getView(layout.getContext());
                if (adView != null) {
                    UIConmentUtil.removeView(adView);
                    layout.addView(adView, 0, new FrameLayout.LayoutParams(-1, -1));
                }
                if (views != null) {
                    for (View view : views) {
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
        KsAd ad = new KsAd(adParam.getCode(), type, new KsAd.Listener() {
            boolean rewarded = false;

            @Override
            public void onLoad() {
                Log.d(logTag, "load success,id=" + adParam.getId() + ",type=" + type);
                if (type.equals("msg") || type.equals("yuans") || type.contains("nat")) {
                    adParam.setNativeDataLoadSuccess(toNativeAdData(SDKManager.getInstance().getApplication(), adParam, ads.get(adParam.getId())));
                } else {
                    adParam.setStatusLoadSuccess();
                }
            }

            @Override
            public void onError(int code, String message) {
                Log.d(logTag, "load fail,errorCode=" + code + ",errorMsg=" + message);
                ads.remove(adParam.getId());
                adParam.setStatusLoadFail(String.valueOf(code), message);
            }

            @Override
            public void onShow() {
                adParam.onADShow();
                // A rewarded video opens successfully only once it has given its reward.
                if (!type.equals("video")) {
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
                if (type.equals("video")) {
                    if (rewarded) {
                        adParam.openSuccess();
                    } else {
                        adParam.openFail("", "video closed before its reward");
                    }
                }
                closeAd(adParam);
            }
        });
        ads.put(adParam.getId(), ad);
        ad.load();
    }

    public final void openAd(ADParam adParam, ADContainer container, String name) {
        KsAd ad = ads.get(adParam.getId());
        View adView = (ad == null || container == null || container.getActivity() == null) ? null : ad.getView(container.getActivity());
        if (adView == null) {
            adParam.openFail("", "ad is not loaded or container|container's activity is null");
            return;
        }
        container.addADView(adView, name);
    }

    public final void closeAd(ADParam adParam) {
        KsAd ad = ads.get(adParam.getId());
        ads.remove(adParam.getId());
        if (ad != null) {
            ad.destroy();
        }
        // a msg rendered as a model: the frame AdNativeRend put into the msg layout goes too
        AdNativeRend.getInstance().closeAd(adParam.getPositionName());
        adParam.setStatusClosed();
    }

    /**
     * Initialises the SDK once, with the application and the ad source's app id.
     */
    public static void initKsSDK(Application application, String appId) {
        if (!KsAd.isInitialized()) {
            KsAd.init(application, appId);
        }
    }

    public void loadSplash(final ADParam adParam) {
        KsSplashScreenAd.load(adParam.getCode(), new KsSplashScreenAd.LoadListener() {
            @Override
            public void onSplashScreenAdLoad(KsSplashScreenAd ad) {
                KSSpalsh.ksSplashScreenAd = ad;
                adParam.setStatusLoadSuccess();
            }

            @Override
            public void onError(int code, String msg) {
                adParam.setStatusLoadFail(String.valueOf(code), msg);
            }
        });
    }

    public void loadInterstitial(ADParam adParam) {
        loadAd(adParam);
    }

    public void loadVideo(ADParam adParam) {
        loadAd(adParam);
    }

    public void loadMsg(ADParam adParam) {
        loadAd(adParam);
    }

    /**
     * Starts KSSplashActivity with the param, which reports the splash's show, click and close.
     */
    public void openSplash(ADParam adParam) {
        Context context = SDKManager.getInstance().getCurrentActivity();
        if (context == null) {
            context = SDKManager.getInstance().getApplication();
        }
        Intent intent = new Intent(context, KSSplashActivity.class);
        intent.putExtra("AD_PARAM", adParam);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public void openInterstitial(ADParam adParam, ADContainer container) {
        openAd(adParam, container, adParam.getType());
    }

    public void openVideo(ADParam adParam, ADContainer container) {
        openAd(adParam, container, "video");
    }

    public void openMsg(ADParam adParam, ADContainer container) {
        openAd(adParam, container, "msg");
    }

    public void closeIntersitial(ADParam adParam) {
        closeAd(adParam);
    }

    public void closeVideo(ADParam adParam) {
        closeAd(adParam);
    }

    public void closeMsg(ADParam adParam) {
        closeAd(adParam);
    }
}
