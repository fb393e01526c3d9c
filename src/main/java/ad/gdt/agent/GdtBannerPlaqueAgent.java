/*
 * Loads, shows and closes interstitial ("plaque") and banner ads from the com.qq.e ad SDK, and
 * reports each step back to the ADParam that asked for it. loadPlaque builds a
 * UnifiedInterstitialAD, applies setVideoOption, starts the load and stores the ad in plaqueAds
 * under the param id; showPlaque later finds it there by the same id. openedFlags is reset when a
 * load succeeds and set when the ad opens, and onADClosed reads it to decide whether to report
 * openSuccess before it destroys and drops the ad. showBanner keeps a single UnifiedBannerView in
 * mUnifiedBannerView and wraps it in a FrameLayout stored in bannerViews by id. closeBanner, also
 * reached from the banner's own close callback, removes that wrapper and destroys the view.
 */
package ad.gdt.agent;

import android.app.Activity;
import android.graphics.Point;
import android.util.Log;
import android.util.SparseArray;
import android.view.Gravity;
import android.widget.FrameLayout;

import com.qq.e.R;
import com.qq.e.ads.banner2.UnifiedBannerADListener;
import com.qq.e.ads.banner2.UnifiedBannerView;
import com.qq.e.ads.cfg.VideoOption;
import com.qq.e.ads.interstitial2.UnifiedInterstitialAD;
import com.qq.e.ads.interstitial2.UnifiedInterstitialADListener;
import com.qq.e.ads.interstitial2.UnifiedInterstitialMediaListener;
import com.qq.e.comm.util.AdError;
import com.brilavan.ad.common.ADContainer;
import com.brilavan.ad.common.ADParam;
import com.brilavan.ad.common.SDKManager;
import com.brilavan.core.common.ui.DipUtils;
import com.brilavan.core.common.ui.UIConmentUtil;

public class GdtBannerPlaqueAgent {
    public String logTag = "GDTUnifiedAgent";
    /**
     * Plaque ads keyed by ADParam id; loadPlaque adds an entry and onADClosed removes it.
     */
    public SparseArray<UnifiedInterstitialAD> plaqueAds = new SparseArray<>();
    /**
     * Per-id open state: false after onADReceive, true after onADOpened, read and cleared in
     * onADClosed.
     */
    public SparseArray<Boolean> openedFlags = new SparseArray<>();
    /**
     * Only one banner view is held, so each showBanner replaces it, and closeBanner destroys
     * whichever view is current, whatever param id it is given.
     */
    public UnifiedBannerView mUnifiedBannerView;
    /**
     * Set true by showBanner and false by closeBanner.
     */
    public boolean isBannerShow = true;
    public SparseArray<FrameLayout> bannerViews = new SparseArray<>(); // 让Banner可控制

    public GdtBannerPlaqueAgent() {
    }

    /**
     * Needs a prior loadPlaque with the same id. openSuccess is not reported here but later, in
     * onADClosed, and only if the ad opened.
     */
    public void showPlaque(ADParam adParam, ADContainer container) {
        UnifiedInterstitialAD unifiedInterstitialAD = plaqueAds.get(adParam.getId());
        if (unifiedInterstitialAD != null && container != null && container.getActivity() != null) {
            unifiedInterstitialAD.show(container.getActivity());
        } else {
            adParam.openFail("", "unifiedInterstitialAD is null or container|container's activity is null");
        }
    }

    public void loadPlaque(final ADParam adParam) {
        Log.d(logTag, "code = " + adParam.getCode());
        // The ad is built with the SDK's current activity at load time, while showPlaque shows it
        // in the container's activity.
        UnifiedInterstitialAD unifiedInterstitialAD = new UnifiedInterstitialAD(SDKManager.getInstance().getCurrentActivity(), adParam.getCode(), new UnifiedInterstitialADListener() {
            /**
             * 插屏广告加载成功回调
             */
            public void onADReceive() {
                Log.d(logTag, "unified plaque load success,id=" + adParam.getId());
                adParam.setStatusLoadSuccess();
                // Resetting to false means a later close reports openSuccess only if onADOpened
                // came after this load.
                openedFlags.put(adParam.getId(), false);
            }

            /**
             * 插屏展示时曝光回调
             */
            public void onADExposure() {
                Log.d(logTag, "unified plaque onADExposure,id=" + adParam.getId());
                // Exposure is reported as a show; the open result waits for the close.
                adParam.onADShow();
            }

            /**
             * 插屏广告加载错误回调
             */
            public void onNoAD(AdError adError) {

                Log.d(logTag, "unified plaque load fail,errorCode=" + adError.getErrorCode() + ",errorMsg=" + adError.getErrorMsg());
                adParam.setStatusLoadFail(String.valueOf(adError.getErrorCode()), adError.getErrorMsg());
            }

            /**
             * 插屏广告关闭回调
             */
            public void onADClosed() {
                Log.d(logTag, "unified plaque closed");
                // Needs both a stored flag and true: an ad that closes without ever opening skips
                // openSuccess but is still marked closed, and its false flag stays in the map.
                if (openedFlags.get(adParam.getId()) != null && openedFlags.get(adParam.getId())) {
                    openedFlags.remove(adParam.getId());
                    adParam.openSuccess();
                }
                adParam.setStatusClosed();
                UnifiedInterstitialAD unifiedInterstitialAD = plaqueAds.get(adParam.getId());
                // The entry is dropped before destroy, so a later showPlaque for this id gets null
                // and reports openFail until loadPlaque runs again.
                plaqueAds.remove(adParam.getId());
                if (unifiedInterstitialAD != null) {
                    Log.d(logTag, "unified plaque destroy");
                    unifiedInterstitialAD.close();
                    unifiedInterstitialAD.destroy();
                }
            }

            /**
             * 点击回调
             */
            public void onADClicked() {
                Log.d(logTag, "unified plaque clicked,id=" + adParam.getId());
                adParam.onClicked();
            }

            /**
             * 插屏视频缓存完成回调
             */
            public void onVideoCached() {
                Log.d(logTag, "unified plaque video cached");
            }

            /**
             * 插屏点击以后即将离开应用时回调
             */
            public void onADLeftApplication() {
            }

            /**
             * 插屏打开广告回调
             */
            public void onADOpened() {
                Log.d(logTag, "unified plaque opened,id=" + adParam.getId());
                openedFlags.put(adParam.getId(), true);
            }

            /**
             * 插屏模版渲染成功回调
             */
            public void onRenderSuccess() {
            }

            /**
             * 插屏模版渲染失败回调
             */
            public void onRenderFail() {
            }
        });
        // Video options go on before loadAD so that they apply to this load.
        setVideoOption(unifiedInterstitialAD);
        unifiedInterstitialAD.loadAD();
        // A later load for the same id replaces this entry without touching the earlier ad object.
        plaqueAds.put(adParam.getId(), unifiedInterstitialAD);
    }

    /**
     * The caller's close of a plaque: closes the ad of that id, whose onADClosed then reports it
     * as a user's close does.
     */
    public void onBannerEvent(ADParam adParam) {
        UnifiedInterstitialAD unifiedInterstitialAD = plaqueAds.get(adParam.getId());
        // Does nothing when no ad is stored for the id, for example after onADClosed has already
        // removed it.
        if (unifiedInterstitialAD != null) {
            unifiedInterstitialAD.close();
        }
    }

    /**
     * Loads and attaches the banner in one step; on a missing container or activity it reports
     * openFail and creates nothing.
     */
    public void showBanner(ADParam adParam, ADContainer container) {
        isBannerShow = true;
        if (container == null || container.getActivity() == null) {
            adParam.openFail("", "container or container's activity is null");
            Log.i(logTag, "container or container's activity is null");
            return;
        }
        UnifiedBannerADListener adListener = new UnifiedBannerADListener() {
            /**
             * 加载成功回调
             */
            @Override
            public void onADReceive() {
                Log.d(logTag, "unified banner load success");
                // Only data-loaded is reported here; load-success status comes from
                // markLoadSuccess, which the caller invokes separately.
                adParam.onDataLoaded();
            }

            /**
             * 展示回调
             */
            @Override
            public void onADExposure() {
                Log.d(logTag, "unified banner show");
                adParam.onADShow();
                // Unlike the plaque, a banner reports open success as soon as it is exposed.
                adParam.openSuccess();
            }

            /**
             * 加载失败回调
             */
            @Override
            public void onNoAD(AdError adError) {
                Log.d(logTag, "unified banner load fail,errorCode=" + adError.getErrorCode() + ",errorMsg=" + adError.getErrorMsg());
                // A banner's load and show are one step, so a failed load is reported as a failed
                // open.
                adParam.openFail(String.valueOf(adError.getErrorCode()), adError.getErrorMsg());

            }

            /**
             * 点击回调
             */
            @Override
            public void onADClicked() {
                Log.d(logTag, "unified banner clicked");
                adParam.onClicked();
            }

            /**
             * 关闭回调
             */
            @Override
            public void onADClosed() {
                Log.d(logTag, "unified banner close");
                // The SDK's own close takes the same path as a caller's close: the wrapper is
                // removed, the view destroyed and the status set to closed.
                closeBanner(adParam);
            }

            /**
             * 关闭浮层回调
             */
            @Override
            public void onADCloseOverlay() {
            }

            /**
             * 浮层回调
             */
            @Override
            public void onADOpenOverlay() {
            }

            /**
             * 广告离开应用回调
             */
            @Override
            public void onADLeftApplication() {
            }

        };
        mUnifiedBannerView = new UnifiedBannerView(container.getActivity(), adParam.getCode(), adListener);
        // The load starts before the view is placed; the view is added to the layout right after,
        // whatever the load's outcome.
        mUnifiedBannerView.loadAD();
        if (isBannerShow) {
            FrameLayout frameLayout = new FrameLayout(container.getActivity());
            // Each banner wrapper gets the same fixed view id.
            frameLayout.setId(R.id.dn_id_banner);
            FrameLayout.LayoutParams lp = createBannerParams(container.getActivity());
            frameLayout.addView(mUnifiedBannerView, lp);
            FrameLayout.LayoutParams flp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, DipUtils.dip2px(SDKManager.getInstance().getApplication(), 50.0F));
            flp.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
            container.addADView(frameLayout, "banner");
            // Kept by id so closeBanner can remove this wrapper later.
            bannerViews.put(adParam.getId(), frameLayout);

        }
    }

    /**
     * Sizes the banner to the full screen width, with a height of width divided by 6.4, rounded: a
     * 1080 px wide display gives 1080 / 6.4 = 168.75, so 169 px.
     */
    public final FrameLayout.LayoutParams createBannerParams(Activity activity) {
        FrameLayout.LayoutParams params = null;
        Point point = new Point();
        activity.getWindowManager().getDefaultDisplay().getSize(point);
        float ratio = 6.4F;
        params = new FrameLayout.LayoutParams(
                point.x, Math.round(point.x / ratio));        // 广告广告位保持一个屏幕宽度和它的高度
        // Centres the banner inside its wrapper FrameLayout.
        params.gravity = Gravity.CENTER;
        return params;
    }

    /**
     * Only sets the param's status; no field of this class changes.
     */
    public void markLoadSuccess(ADParam adParam) {
        adParam.setStatusLoadSuccess();
    }

    public void closeBanner(ADParam adParam) {
        isBannerShow = false;
        UIConmentUtil.removeView(bannerViews.get(adParam.getId()));
        bannerViews.remove(adParam.getId());
        if (mUnifiedBannerView != null) {
            // Destroys the single current banner view even when several ids have wrappers.
            mUnifiedBannerView.destroy();
        }
        // Marked closed last, after the view is gone.
        adParam.setStatusClosed();
    }


    /**
     * 设置视频参数
     */
    public final void setVideoOption(UnifiedInterstitialAD unifiedInterstitialAD) {
        // Applied to every plaque load, so each one gets these video settings.
        Log.i(logTag, "Plaque type is video");
        VideoOption.Builder videoOption = new VideoOption.Builder();
        // 视频自动播放
        videoOption.setAutoPlayMuted(true);
        // 移动网络自动播放
        videoOption.setAutoPlayPolicy(VideoOption.AutoPlayPolicy.ALWAYS);
        videoOption.setEnableDetailPage(false);
        // 是否需要视频封面图
        videoOption.setNeedCoverImage(true);
        // 展示进度条
        videoOption.setNeedProgressBar(true);
        unifiedInterstitialAD.setVideoOption(videoOption.build());
        unifiedInterstitialAD.setVideoPlayPolicy(VideoOption.VideoPlayPolicy.AUTO);

        // The plaque's video length limit is 10, against a range of 5 to 60 in the full-screen
        // agent.
        unifiedInterstitialAD.setMaxVideoDuration(10);

        // 视频 监听回调
        UnifiedInterstitialMediaListener unifiedInterstitialMediaListener = new UnifiedInterstitialMediaListener() {
            @Override
            public void onVideoInit() {
                Log.i(logTag, "Plaque video init");
            }

            @Override
            public void onVideoLoading() {
                Log.i(logTag, "Plaque video loading");

            }

            @Override
            public void onVideoReady(long videoDuration) {
                Log.i(logTag, "Plaque video ready,duration-" + videoDuration);
            }

            @Override
            public void onVideoStart() {
                Log.i(logTag, "Plaque video start");
            }

            @Override
            public void onVideoPause() {
                Log.i(logTag, "Plaque video pause");
            }

            @Override
            public void onVideoComplete() {
                Log.i(logTag, "Plaque video complete");
            }

            @Override
            public void onVideoError(AdError videoAdError) {
                Log.i(logTag, "Plaque video Error,errorCode=" + videoAdError.getErrorCode() + ",Msg=" + videoAdError.getErrorMsg());
            }

            @Override
            public void onVideoPageOpen() {
                Log.i(logTag, "Plaque video page open");
            }

            @Override
            public void onVideoPageClose() {
                Log.i(logTag, "Plaque video page close");
            }
        };
        unifiedInterstitialAD.setMediaListener(unifiedInterstitialMediaListener);
    }
}
