/*
 * Keeps two independent flows per ADParam id. For splash, loadSplash creates and fetches a
 * SplashAD kept in splashAds. openSplashAd shows it in a new frame added to the container and
 * recorded in splashViews, and dismissal reports success and then runs closeSplash. For rewarded
 * video, loadVideo keeps a RewardVideoAD in videoAds, and onVideoCached marks the item loaded and
 * resets its reward flag. openVideo shows it on the container's activity, and onADClose decides
 * success from the flag before closeVideo clears the entries.
 */
package ad.gdt.agent;

import android.util.Log;
import android.util.SparseArray;
import android.widget.FrameLayout;

import com.qq.e.ads.rewardvideo.RewardVideoAD;
import com.qq.e.ads.rewardvideo.RewardVideoADListener;
import com.qq.e.ads.splash.SplashAD;
import com.qq.e.ads.splash.SplashADListener;
import com.qq.e.comm.util.AdError;
import com.brilavan.ad.common.ADContainer;
import com.brilavan.ad.common.ADParam;
import com.brilavan.ad.common.SDKManager;
import com.brilavan.core.common.ui.UIConmentUtil;

import java.util.Map;

/**
 * Splash ads and rewarded videos ("video" and "natVideo"), keyed by ADParam id. A failure that
 * arrives while the item is opening is an open failure, otherwise a load failure.
 */
public class GdtSplashAgent {
    public String logTag = "GDTSplashAgent";
    /**
     * Filled after fetchAdOnly and emptied on no-ad or close. openSplashAd fails when the id has
     * no entry.
     */
    public SparseArray<SplashAD> splashAds = new SparseArray<>();
    public SparseArray<FrameLayout> splashViews = new SparseArray<>();
    public SparseArray<RewardVideoAD> videoAds = new SparseArray<>();
    /**
     * False from the load until the reward; a close without the reward is an open failure.
     */
    public SparseArray<Boolean> rewardedFlags = new SparseArray<>();

    public GdtSplashAgent() {
    }

    /**
     * For example, an onNoAD that arrives while the status is ADItemStaus_Opening becomes openFail
     * with the code as text. In any other status it becomes setStatusLoadFail.
     */
    public final void fail(ADParam adParam, AdError adError) {
        if (adParam.getStatus() == ADParam.ADItemStaus_Opening) {
            adParam.openFail(String.valueOf(adError.getErrorCode()), adError.getErrorMsg());
        } else {
            adParam.setStatusLoadFail(String.valueOf(adError.getErrorCode()), adError.getErrorMsg());
        }
    }

    /**
     * Fetches only; the ad is shown by openSplashAd.
     */
    public void loadSplash(final ADParam adParam) {
        // One listener serves both the fetch and the later show, so its exposure, click and
        // dismiss callbacks belong to openSplashAd.
        SplashAD splashAD = new SplashAD(SDKManager.getInstance().getApplication(), adParam.getCode(), new SplashADListener() {
            @Override
            public void onADLoaded(long expireTimestamp) {
                Log.d(logTag, "splash load success,id=" + adParam.getId());
                adParam.setStatusLoadSuccess();
            }

            @Override
            public void onNoAD(AdError adError) {
                Log.d(logTag, "splash load fail,errorCode=" + adError.getErrorCode() + ",errorMsg=" + adError.getErrorMsg());
                // The entry is dropped before the failure is reported, so a later open fails at
                // once with no SplashAD.
                splashAds.remove(adParam.getId());
                fail(adParam, adError);
            }

            @Override
            public void onADExposure() {
                adParam.onADShow();
            }

            @Override
            public void onADClicked() {
                adParam.onClicked();
            }

            @Override
            public void onADDismissed() {
                Log.d(logTag, "splash dismissed,id=" + adParam.getId());
                // Dismissal is the only place a splash reports openSuccess. closeSplash then
                // removes its frame.
                adParam.openSuccess();
                closeSplash(adParam);
            }
        }, 0);
        splashAD.fetchAdOnly();
        splashAds.put(adParam.getId(), splashAD);
    }

    public void openSplashAd(ADParam adParam, ADContainer container) {
        SplashAD splashAD = splashAds.get(adParam.getId());
        if (splashAD == null || container == null || container.getActivity() == null) {
            adParam.openFail("", "splashAD is null or container|container's activity is null");
            return;
        }
        // Each open makes a fresh frame, added under the splash key and remembered so that
        // closeSplash can remove it.
        FrameLayout frameLayout = new FrameLayout(container.getActivity());
        container.addADView(frameLayout, "splash");
        splashViews.put(adParam.getId(), frameLayout);
        splashAD.showAd(frameLayout);
    }

    /**
     * setStatusClosed runs even when nothing was stored for the id.
     */
    public void closeSplash(ADParam adParam) {
        splashAds.remove(adParam.getId());
        UIConmentUtil.removeView(splashViews.get(adParam.getId()));
        splashViews.remove(adParam.getId());
        adParam.setStatusClosed();
    }

    public void loadVideo(final ADParam adParam) {
        RewardVideoAD rewardVideoAD = new RewardVideoAD(SDKManager.getInstance().getApplication(), adParam.getCode(), new RewardVideoADListener() {
            @Override
            public void onADLoad() {
                // This only reports that the data arrived. The item counts as loaded once the
                // video is cached.
                adParam.onDataLoaded();
            }

            @Override
            public void onVideoCached() {
                Log.d(logTag, "video load success,id=" + adParam.getId());
                // The flag starts false at cache time, so reloading the same id resets an earlier
                // reward.
                rewardedFlags.put(adParam.getId(), false);
                adParam.setStatusLoadSuccess();
            }

            @Override
            public void onADExpose() {
                adParam.onADShow();
            }

            @Override
            public void onReward(Map<String, Object> map) {
                Log.d(logTag, "video reward,id=" + adParam.getId());
                rewardedFlags.put(adParam.getId(), true);
                adParam.onADReward();
            }

            @Override
            public void onADClick() {
                adParam.onClicked();
            }

            @Override
            public void onVideoComplete() {
                Log.d(logTag, "video complete,id=" + adParam.getId());
            }

            @Override
            public void onADClose() {
                Log.d(logTag, "video closed,id=" + adParam.getId());
                // For example, a close before onReward leaves the flag false and becomes openFail,
                // while a close after onReward becomes openSuccess. A missing flag counts as not
                // rewarded.
                Boolean rewarded = rewardedFlags.get(adParam.getId());
                if (rewarded != null && rewarded) {
                    adParam.openSuccess();
                } else {
                    adParam.openFail("", "video closed before the reward");
                }
                closeVideo(adParam);
            }

            @Override
            public void onError(AdError adError) {
                Log.d(logTag, "video error,errorCode=" + adError.getErrorCode() + ",errorMsg=" + adError.getErrorMsg());
                // Removed before fail, so openVideo cannot show an ad that has errored.
                videoAds.remove(adParam.getId());
                fail(adParam, adError);
            }
        });
        rewardVideoAD.loadAD();
        videoAds.put(adParam.getId(), rewardVideoAD);
    }

    public void openVideo(ADParam adParam, ADContainer container) {
        RewardVideoAD rewardVideoAD = videoAds.get(adParam.getId());
        // showAD needs an activity, so a missing container or activity fails the open instead.
        if (rewardVideoAD != null && container != null && container.getActivity() != null) {
            rewardVideoAD.showAD(container.getActivity());
        } else {
            adParam.openFail("", "rewardVideoAD is null or container|container's activity is null");
        }
    }

    /**
     * Also reached from GdtNativeVideoAgent for natVideo. It clears the ad and the reward flag
     * before marking the item closed.
     */
    public void closeVideo(ADParam adParam) {
        videoAds.remove(adParam.getId());
        rewardedFlags.remove(adParam.getId());
        adParam.setStatusClosed();
    }
}
