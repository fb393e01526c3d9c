/*
 * Runs the KuaiShou launch splash outside the ADParam flow. openSplash initialises the SDK if
 * needed, records the code and loads the splash. On success it stores the ad in ksSplashScreenAd
 * and launches KSSplashActivity from the application context. The two static fields hand the ad to
 * that activity, and the load callback sets them before starting it.
 */
package com.brilavan.ad.ADAgents;

import android.app.Application;
import android.content.Intent;
import android.util.Log;

import com.brilavan.ad.common.ADParam;
import com.brilavan.ad.common.SDKManager;
import com.kwad.sdk.api.KsSplashScreenAd;

/**
 * The launch splash (SplashADManager, no ADParam): loads a KuaiShou splash into the static
 * ksSplashScreenAd and starts KSSplashActivity, which shows it. Tracked with ADParam.splashTrack
 * under "kuaishou" and the ad code.
 */
public class KSSpalsh {
    public static KsSplashScreenAd ksSplashScreenAd;
    /**
     * Set before the load starts, so it already holds the code when the activity runs.
     */
    public static String adCode;

    public KSSpalsh() {
    }

    public void openSplash(final String adCode, String appId, String appKey) {
        final Application application = SDKManager.getInstance().getApplication();
        KSAgent.initKsSDK(application, appId);
        // The class name is needed because the parameter hides the static field.
        KSSpalsh.adCode = adCode;
        KsSplashScreenAd.load(adCode, new KsSplashScreenAd.LoadListener() {
            @Override
            public void onSplashScreenAdLoad(KsSplashScreenAd ad) {
                ksSplashScreenAd = ad;
                ADParam.splashTrack("kuaishou", ADParam.EVENTStatus.LOADSUCC, adCode);
                Intent intent = new Intent(application, KSSplashActivity.class);
                // The application context is not an activity, so the new-task flag is required.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                application.startActivity(intent);
            }

            @Override
            public void onError(int code, String msg) {
                Log.d("KSSpalsh", "splash fail,errorCode=" + code + ",errorMsg=" + msg);
                // On failure nothing is started; the only effects are the log and the track.
                ADParam.splashTrack("kuaishou", ADParam.EVENTStatus.LOADFAIL, adCode);
            }
        });
    }
}
