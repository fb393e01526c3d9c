/*
 * Shows a Headline splash at launch, outside the mediation's ADParam flow. openSplashAd
 * initialises the SDK, takes the current activity and builds a HeadlineAd. Its listener overlays
 * the ad's view on that activity once loaded, and then the load starts. State lives on the
 * singleton: splashAd holds the ad and hasAd changes with the listener's callbacks. The listeners
 * read splashAd through the field, so they act on whichever ad it holds when they fire.
 */
package ad.gdt.agent;

import android.app.Activity;
import android.util.Log;
import android.view.ViewGroup;

import com.brilavan.ad.common.ADParam;
import com.brilavan.ad.common.SDKManager;
import com.headline.ads.HeadlineAd;

/**
 * The launch splash (SplashADManager, no ADParam): loads a Headline splash and shows it over the
 * current activity; hasAd is true while it is on screen. Each step is tracked with
 * ADParam.splashTrack under the source name "Headline" and the placement id.
 */
public class HeadlineSplashSdk {
    public static HeadlineSplashSdk instance;
    public boolean hasAd = false;
    public HeadlineAd splashAd;
    /**
     * Passed as the HeadlineAd type; a subclass sets it in its constructor before openSplashAd
     * runs.
     */
    public String adType = "splash";

    public static HeadlineSplashSdk getInstance() {
        if (instance == null) {
            instance = new HeadlineSplashSdk();
        }
        return instance;
    }

    public void openSplashAd(final String placementId, String appId, String appKey) {
        // Initialisation runs before the activity check, so it still happens when no activity is
        // available and the splash is then reported as a load failure.
        HeadlineInitAgent.getInstance().init(appId);
        final Activity activity = SDKManager.getInstance().getCurrentActivity();
        if (activity == null) {
            ADParam.splashTrack("Headline", ADParam.EVENTStatus.LOADFAIL, placementId);
            return;
        }
        // The listener closes over this activity, captured before the load, not the one current
        // when the load finishes.
        splashAd = new HeadlineAd(placementId, adType, new HeadlineAd.Listener() {
            @Override
            public void onLoad() {
                ADParam.splashTrack("Headline", ADParam.EVENTStatus.LOADSUCC, placementId);
                hasAd = true;
                // The view is added on top of the activity's existing content and fills it.
                activity.addContentView(splashAd.getView(activity), new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            }

            @Override
            public void onError(int code, String message) {
                Log.d("HeadlineSplashSdk", "splash fail,errorCode=" + code + ",errorMsg=" + message);
                ADParam.splashTrack("Headline", ADParam.EVENTStatus.LOADFAIL, placementId);
                // Only an error or a close sets hasAd back to false.
                hasAd = false;
            }

            @Override
            public void onShow() {
                ADParam.splashTrack("Headline", ADParam.EVENTStatus.SHOW, placementId);
            }

            @Override
            public void onClick() {
                ADParam.splashTrack("Headline", ADParam.EVENTStatus.CLICKED, placementId);
            }

            @Override
            public void onReward() {
            }

            @Override
            public void onClose() {
                hasAd = false;
                splashAd.destroy();
            }
        });
        // The load starts only after splashAd is assigned, so the callbacks never see an unset
        // field.
        splashAd.load();
    }
}
