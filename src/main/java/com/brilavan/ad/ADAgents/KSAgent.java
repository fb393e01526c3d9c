/*
 * Connects the KuaiShou SDK to the mediation. The splash takes its own path: loadSplash stores the
 * loaded ad in KSSpalsh's static field for KSSplashActivity to read, and openSplash only starts
 * that activity with the param. Interstitials, video and msg go through ModelAdAgent's shared
 * load, open and close with KsAd as the ad type. For those, a load must come before the open for
 * the same param id.
 */
package com.brilavan.ad.ADAgents;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.brilavan.ad.common.ADContainer;
import com.brilavan.ad.common.ADParam;
import com.brilavan.ad.common.SDKManager;
import com.kwad.sdk.api.KsAd;
import com.kwad.sdk.api.KsSplashScreenAd;

import ad.gdt.agent.ModelAdAgent;
import adstub.PlaceholderAd;

/**
 * KuaiShou ads keyed by ADParam id. The splash is loaded into KSSpalsh.ksSplashScreenAd and shown by
 * KSSplashActivity; interstitials (plaque, plaqueVideo), video and msg are loaded, opened and closed
 * here by ModelAdAgent.
 */
public class KSAgent extends ModelAdAgent<KsAd> {

    public KSAgent() {
        super("KSAgent");
    }

    @Override
    protected KsAd newAd(String code, String type, PlaceholderAd.Listener listener) {
        return new KsAd(code, type, listener);
    }

    /**
     * Initialises the SDK once, with the application and the ad source's app id.
     */
    public static void initKsSDK(Application application, String appId) {
        // The guard makes repeated calls from this class and from KSSpalsh harmless.
        if (!KsAd.isInitialized()) {
            KsAd.init(application, appId);
        }
    }

    public void loadSplash(final ADParam adParam) {
        // The splash is not stored in ads, so the shared openAd and closeAd never see it.
        KsSplashScreenAd.load(adParam.getCode(), new KsSplashScreenAd.LoadListener() {
            @Override
            public void onSplashScreenAdLoad(KsSplashScreenAd ad) {
                // This is the same static slot the launch splash in KSSpalsh fills, so the latest
                // load of either replaces the other.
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
        // Falls back to the application context when no activity is current.
        Context context = SDKManager.getInstance().getCurrentActivity();
        if (context == null) {
            context = SDKManager.getInstance().getApplication();
        }
        Intent intent = new Intent(context, KSSplashActivity.class);
        // putExtra only compiles with ADParam being Serializable or Parcelable, and it reaches the
        // activity as a copy.
        intent.putExtra("AD_PARAM", adParam);
        if (!(context instanceof Activity)) {
            // Starting an activity from a non-activity context needs a new task, or startActivity
            // throws.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public void openInterstitial(ADParam adParam, ADContainer container) {
        // Opened under its own type, so "plaque" and "plaqueVideo" get different container names.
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
