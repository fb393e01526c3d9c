/*
 * Shows the launch splash from a native ad. openSplashAd initialises the SDK and loads one native
 * ad against the current activity, then hands it to show. show binds the ad into a
 * NativeAdContainer laid over the whole activity content with a Skip button. Every stage is
 * reported through ADParam.splashTrack with the placement id. The single instance keeps hasAd:
 * show sets it, and Skip or an ad error clears it.
 */
package ad.gdt.agent;

import android.app.Activity;
import android.graphics.Color;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.qq.e.ads.nativ.NativeADEventListener;
import com.qq.e.ads.nativ.NativeADUnifiedListener;
import com.qq.e.ads.nativ.NativeUnifiedAD;
import com.qq.e.ads.nativ.NativeUnifiedADData;
import com.qq.e.ads.nativ.widget.NativeAdContainer;
import com.qq.e.comm.util.AdError;
import com.brilavan.ad.common.ADParam;
import com.brilavan.core.common.ui.UIConmentUtil;
import com.brilavan.ad.common.SDKManager;

import java.util.Collections;
import java.util.List;

/**
 * The launch splash drawn from a native ad (SplashADManager, no ADParam): shown over the current
 * activity with a skip button; hasAd is true while it is on screen. Tracked like GdtSplashSdk.
 */
public class GdtNativeSplashSdk {
    /**
     * Created on the first getInstance call, without locking.
     */
    public static GdtNativeSplashSdk instance;
    public boolean hasAd = false;

    public static GdtNativeSplashSdk getInstance() {
        if (instance == null) {
            instance = new GdtNativeSplashSdk();
        }
        return instance;
    }

    public void openSplashAd(final String placementId, String appId, String appKey) {
        // appKey is not used. The SDK is initialised only the first time a non-empty app id
        // arrives.
        GdtInitAgent.initSdk(appId);
        final Activity activity = SDKManager.getInstance().getCurrentActivity();
        // Without a current activity the splash is tracked as a load failure, and nothing is
        // requested.
        if (activity == null) {
            ADParam.splashTrack("gdt", ADParam.EVENTStatus.LOADFAIL, placementId);
            return;
        }
        new NativeUnifiedAD(activity, placementId, new NativeADUnifiedListener() {
            @Override
            public void onADLoaded(List<NativeUnifiedADData> list) {
                // The load success is tracked before the first ad of the list is shown.
                ADParam.splashTrack("gdt", ADParam.EVENTStatus.LOADSUCC, placementId);
                show(activity, list.get(0), placementId);
            }

            @Override
            public void onNoAD(AdError adError) {
                Log.d("GDTNativeSplashSdk", "splash fail,errorCode=" + adError.getErrorCode() + ",errorMsg=" + adError.getErrorMsg());
                ADParam.splashTrack("gdt", ADParam.EVENTStatus.LOADFAIL, placementId);
            }
        }).loadData(1);
    }

    public final void show(Activity activity, final NativeUnifiedADData data, final String placementId) {
        // hasAd turns true before the views are built and attached.
        hasAd = true;
        final NativeAdContainer adContainer = new NativeAdContainer(activity);
        TextView skipView = new TextView(activity);
        skipView.setText("Skip");
        skipView.setTextColor(Color.BLACK);
        skipView.setBackgroundColor(Color.LTGRAY);
        // In this class, only Skip and an ad error take the overlay down. Skip also destroys the
        // ad.
        skipView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hasAd = false;
                UIConmentUtil.removeView(adContainer);
                data.destroy();
            }
        });
        data.setNativeAdEventListener(new NativeADEventListener() {
            @Override
            public void onADExposed() {
                ADParam.splashTrack("gdt", ADParam.EVENTStatus.SHOW, placementId);
            }

            @Override
            public void onADClicked() {
                ADParam.splashTrack("gdt", ADParam.EVENTStatus.CLICKED, placementId);
            }

            @Override
            public void onADError(AdError adError) {
                // An error hides the overlay and clears hasAd; no tracking event is sent for it.
                hasAd = false;
                UIConmentUtil.removeView(adContainer);
            }
        });
        // The container itself is the only click view passed to the SDK.
        data.bindAdToView(activity, adContainer, null, Collections.<View>singletonList(adContainer));
        // Skip sits at the top end corner of the ad container.
        adContainer.addView(skipView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
        // addContentView lays the container over the activity's existing content at full size.
        activity.addContentView(adContainer, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }
}
