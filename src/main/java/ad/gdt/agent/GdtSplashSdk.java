/*
 * Shows the launch splash without mediation bookkeeping. openSplashAd initialises the SDK, creates
 * a SplashAD for the current activity and only fetches it. When the fetch succeeds, the listener
 * attaches a full-size frame over the activity content and shows the ad in it. A no-ad or a
 * dismissal removes the frame and clears hasAd. The SplashAD is kept in a field because the load
 * callback needs it for showAd.
 */
package ad.gdt.agent;

import android.app.Activity;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.qq.e.ads.splash.SplashAD;
import com.qq.e.ads.splash.SplashADListener;
import com.qq.e.comm.util.AdError;
import com.brilavan.ad.common.ADParam;
import com.brilavan.ad.common.SDKManager;
import com.brilavan.core.common.ui.UIConmentUtil;

/**
 * The launch splash (SplashADManager, no ADParam): fetches a splash and shows it over the current
 * activity; hasAd is true while it is on screen. Each step is tracked with ADParam.splashTrack.
 */
public class GdtSplashSdk {
    /**
     * Created on the first getInstance call, without locking.
     */
    public static GdtSplashSdk instance;
    public boolean hasAd = false;
    /**
     * Replaced on every openSplashAd call.
     */
    public SplashAD splashAD;

    public static GdtSplashSdk getInstance() {
        if (instance == null) {
            instance = new GdtSplashSdk();
        }
        return instance;
    }

    public void openSplashAd(final String placementId, String appId, String appKey) {
        GdtInitAgent.initSdk(appId);
        final Activity activity = SDKManager.getInstance().getCurrentActivity();
        // Without a current activity the splash is tracked as a load failure, and no SplashAD is
        // created.
        if (activity == null) {
            ADParam.splashTrack("gdt", ADParam.EVENTStatus.LOADFAIL, placementId);
            return;
        }
        // The frame is made up front but attached only after a successful load, so a no-ad never
        // covers the screen.
        final FrameLayout frameLayout = new FrameLayout(activity);
        splashAD = new SplashAD(activity, placementId, new SplashADListener() {
            @Override
            public void onADLoaded(long expireTimestamp) {
                ADParam.splashTrack("gdt", ADParam.EVENTStatus.LOADSUCC, placementId);
                hasAd = true;
                activity.addContentView(frameLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                splashAD.showAd(frameLayout);
            }

            @Override
            public void onNoAD(AdError adError) {
                Log.d("GDTSplashSdk", "splash fail,errorCode=" + adError.getErrorCode() + ",errorMsg=" + adError.getErrorMsg());
                ADParam.splashTrack("gdt", ADParam.EVENTStatus.LOADFAIL, placementId);
                hasAd = false;
                UIConmentUtil.removeView(frameLayout);
            }

            @Override
            public void onADExposure() {
                ADParam.splashTrack("gdt", ADParam.EVENTStatus.SHOW, placementId);
            }

            @Override
            public void onADClicked() {
                ADParam.splashTrack("gdt", ADParam.EVENTStatus.CLICKED, placementId);
            }

            @Override
            public void onADDismissed() {
                // Dismissal clears the flag and detaches the frame; no tracking event is sent for
                // it.
                hasAd = false;
                UIConmentUtil.removeView(frameLayout);
            }
        }, 0);
        splashAD.fetchAdOnly();
    }
}
