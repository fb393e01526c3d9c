/*
 * Loads and shows full-screen interstitial video ads through UnifiedInterstitialAD and reports
 * their state to ADParam. loadFullScreen creates the ad, applies applyVideoOption, calls
 * loadFullScreenAD, attaches a logging media listener and stores the ad in fullScreenAds by param
 * id; showFullScreen shows it in the container's activity. Load success is marked only once the
 * video is cached, and openedFlags records whether the ad opened so that onADClosed reports
 * openSuccess only then. Each close destroys the ad and immediately starts a new load with the
 * same param, so the ad is ready again without a call from the caller.
 */
package ad.gdt.agent;

import android.util.Log;
import android.util.SparseArray;

import com.qq.e.ads.cfg.VideoOption;
import com.qq.e.ads.interstitial2.UnifiedInterstitialAD;
import com.qq.e.ads.interstitial2.UnifiedInterstitialADListener;
import com.qq.e.ads.interstitial2.UnifiedInterstitialMediaListener;
import com.qq.e.comm.util.AdError;
import com.brilavan.ad.common.ADContainer;
import com.brilavan.ad.common.ADParam;
import com.brilavan.ad.common.SDKManager;

public class GdtFullScreenAgent {
    public String logTag = "GDTUnifiedFullScreenAgent";
    /**
     * Full-screen ads keyed by ADParam id; removed on a failed load, a failed show or a close.
     */
    public SparseArray<UnifiedInterstitialAD> fullScreenAds = new SparseArray<>();
    /**
     * Per-id open state: false after the video is cached, true after onADOpened, removed in
     * onADClosed.
     */
    public SparseArray<Boolean> openedFlags = new SparseArray<>();

    /**
     * Holds the param from the latest loadFullScreen.
     */
    public ADParam currentParam;//GDT全屏关闭之后需要重新拉取

    public GdtFullScreenAgent() {
    }

    /**
     * On a missing ad, container or activity, the entry is also removed, so a stale ad for the id
     * cannot be shown later.
     */
    public void showFullScreen(ADParam adParam, ADContainer container) {
        Log.i(logTag, "open unified FullScreenIntersitial");
        UnifiedInterstitialAD unifiedInterstitialAD = fullScreenAds.get(adParam.getId());
        if (unifiedInterstitialAD != null && container != null && container.getActivity() != null) {
            unifiedInterstitialAD.showFullScreenAD(container.getActivity());//展示全屏视频插屏广告
        } else {
            fullScreenAds.remove(adParam.getId());
            adParam.openFail("", "unifiedInterstitialAD is null");
        }
    }

    public void loadFullScreen(final ADParam adParam) {
        // Overwritten on every load, including the reloads made from onADClosed.
        currentParam = adParam;
        UnifiedInterstitialAD unifiedInterstitialAD = new UnifiedInterstitialAD(SDKManager.getInstance().getCurrentActivity(), adParam.getCode(), new UnifiedInterstitialADListener() {
            @Override
            public void onADReceive() {
                // Receipt only reports data loaded; load-success status waits for onVideoCached,
                // so the ad counts as ready only with its video cached.
                adParam.onDataLoaded();
                Log.d(logTag, "unifiedFullScreen plaque load success,id=" + adParam.getId());
            }

            @Override
            public void onVideoCached() {
                Log.d(logTag, "unifiedFullScreen plaque video cached");
                adParam.setStatusLoadSuccess();
                openedFlags.put(adParam.getId(), false);
            }

            @Override
            public void onNoAD(AdError adError) {
                Log.d(logTag, "unifiedFullScreen plaque load fail,errorCode=" + adError.getErrorCode() + ",errorMsg=" + adError.getErrorMsg());
                adParam.setStatusLoadFail(String.valueOf(adError.getErrorCode()), adError.getErrorMsg());
                // With the entry removed, a showFullScreen for this id reports openFail instead of
                // showing.
                fullScreenAds.remove(adParam.getId());
            }

            @Override
            public void onADOpened() {
                Log.d(logTag, "unifiedFullScreen plaque opened,id=" + adParam.getId());
                openedFlags.put(adParam.getId(), true);
            }

            @Override
            public void onADExposure() {
                Log.d(logTag, "unifiedFullScreen plaque onADExposure,id=" + adParam.getId());
                adParam.onADShow();
            }

            @Override
            public void onADClicked() {
                Log.d(logTag, "unifiedFullScreen plaque clicked,id=" + adParam.getId());
                adParam.onClicked();
            }

            @Override
            public void onADLeftApplication() {
            }

            @Override
            public void onADClosed() {
                Log.d(logTag, "unified plaque closed");
                // Unlike the plaque agent, the flag is removed whether true or false, so each
                // close starts with no stale state.
                if (openedFlags.get(adParam.getId()) != null) {
                    if (openedFlags.get(adParam.getId())) {
                        adParam.openSuccess();
                    }
                    openedFlags.remove(adParam.getId());
                }
                // Marked closed whether or not the ad opened, and before the reload below changes
                // the status again.
                adParam.setStatusClosed();
                UnifiedInterstitialAD unifiedInterstitialAD = fullScreenAds.get(adParam.getId());
                fullScreenAds.remove(adParam.getId());
                if (unifiedInterstitialAD != null) {
                    Log.d(logTag, "unified plaque destroy");
                    unifiedInterstitialAD.close();
                    unifiedInterstitialAD.destroy();
                }
                // The ad is destroyed first, then a fresh load runs for the closed ad's own param,
                // so each close triggers another load.
                loadFullScreen(adParam);
            }

            @Override
            public void onRenderFail() {
                Log.d(logTag, "unifiedFullScreen plaque onRenderFail,id=" + adParam.getId());
            }

            @Override
            public void onRenderSuccess() {
                Log.d(logTag, "unifiedFullScreen plaque onRenderSuccess,id=" + adParam.getId());
            }

        });
        applyVideoOption(unifiedInterstitialAD);
        unifiedInterstitialAD.loadFullScreenAD();
        // Every callback only logs, so video events never change the param's status.
        unifiedInterstitialAD.setMediaListener(new UnifiedInterstitialMediaListener() {
            @Override
            public void onVideoInit() {
                Log.i(logTag, "onVideoInit");
            }

            @Override
            public void onVideoLoading() {
                Log.i(logTag, "onVideoLoading");
            }

            @Override
            public void onVideoReady(long duration) {
                Log.i(logTag, "onVideoReady," + duration);
            }

            @Override
            public void onVideoStart() {
                Log.i(logTag, "onVideoStart");
            }

            @Override
            public void onVideoPause() {
                Log.i(logTag, "onVideoPause");
            }

            @Override
            public void onVideoComplete() {
                Log.i(logTag, "onVideoComplete");
            }

            @Override
            public void onVideoError(AdError adError) {
                Log.i(logTag, "onVideoError,errorCode=" + adError.getErrorCode() + ",message=" + adError.getErrorMsg());
            }

            @Override
            public void onVideoPageOpen() {
                Log.i(logTag, "onVideoPageOpen");
            }

            @Override
            public void onVideoPageClose() {
                Log.i(logTag, "onVideoPageClose");
            }
        });
        // Stored under the id; a later load for the same id replaces this entry.
        fullScreenAds.put(adParam.getId(), unifiedInterstitialAD);
    }

    /**
     * The caller's close of a plaque video: closes the ad of that id, whose onADClosed then reports
     * it as a user's close does.
     */
    public void onFullScreenEvent(ADParam adParam) {
        // Does nothing when no ad is stored for the id; otherwise close leads to onADClosed, which
        // reports, destroys and reloads.
        UnifiedInterstitialAD unifiedInterstitialAD = fullScreenAds.get(adParam.getId());
        if (unifiedInterstitialAD != null) {
            unifiedInterstitialAD.close();
        }
    }

    /**
     * @param unifiedInterstitialAD 设置视频参数
     */
    public final void applyVideoOption(UnifiedInterstitialAD unifiedInterstitialAD) {
        // Muted autoplay on any network, no detail page, with a cover image and a progress bar.
        VideoOption option = new VideoOption.Builder()
                .setAutoPlayMuted(true)
                // 移动网络自动播放
                .setAutoPlayPolicy(VideoOption.AutoPlayPolicy.ALWAYS)
                .setEnableDetailPage(false)
                .setNeedCoverImage(true)
                .setNeedProgressBar(true)
                .build();
        unifiedInterstitialAD.setVideoOption(option);

        // Only videos with a length from 5 to 60 are accepted, a wider range than the plaque
        // agent's limit of 10.
        unifiedInterstitialAD.setMinVideoDuration(5);
        unifiedInterstitialAD.setMaxVideoDuration(60);
    }

}
