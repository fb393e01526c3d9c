/*
 * Adapter that routes ad requests to a KSAgent according to the ad type string on each ADParam.
 * init must run before the other methods because it creates the agent, and loadAdSource
 * initialises the SDK with the source's app id. Splash, plaque, plaqueVideo, video and msg types
 * reach matching agent calls; natVideo is accepted but does nothing. On load, any other type is
 * marked as a load failure; on open and close, it is ignored.
 */
package com.brilavan.ad.adapter;

import android.app.Activity;
import android.app.Application;
import android.util.Log;

import com.brilavan.ad.ADAgents.KSAgent;
import com.brilavan.ad.ADAgents.KSSpalsh;
import com.brilavan.ad.common.ADContainer;
import com.brilavan.ad.common.ADDefine;
import com.brilavan.ad.common.ADParam;
import com.brilavan.ad.common.ADSourceParam;
import com.brilavan.ad.common.BaseAdapter;
import com.brilavan.ad.common.SDKManager;

public class KuaiShouAdapter extends BaseAdapter {

    private String TAG = "KuaiShouAdapter";
    private static final String adapterName = "kuaishou";
    /**
     * Set only in init; calling load, open or close before init would dereference null.
     */
    private KSAgent mKSAgent;

    @Override
    public void loadAD(final ADParam adParam) {
        Log.i(TAG, "loadAD : " + adParam.getType());

        // A switch on a String throws NullPointerException when getType returns null.
        String adtype = adParam.getType();
        switch (adtype) {
            case ADDefine.ADAPTER_TYPE_SPLASH:
                mKSAgent.loadSplash(adParam);
                break;
            case ADDefine.ADAPTER_TYPE_PLAQUE:
            case ADDefine.ADAPTER_TYPE_PLAQUEVEDIO:
                mKSAgent.loadInterstitial(adParam);
                break;
            case ADDefine.ADAPTER_TYPE_VIDEO:
                mKSAgent.loadVideo(adParam);
                break;
            // natVideo is recognised but nothing is loaded and no status is set.
            case ADDefine.ADAPTER_TYPE_NATVIDEO:
                break;
            case ADDefine.ADAPTER_TYPE_MSG:
                mKSAgent.loadMsg(adParam);
                break;
            default:
                // Any other type, such as "banner", is marked failed with an empty code.
                adParam.setStatusLoadFail("", "UnKnow ad type");
        }
    }

    @Override
    public void checkAD(ADParam adParam) {

    }

    @Override
    public boolean onBackPressed() {
        return super.onBackPressed();
    }

    @Override
    public void openAD(final ADParam adParam, final ADContainer adContainer) {
        String adtype = adParam.getType();
        // Types not listed here, unlike in loadAD, fall out of the switch with no status change.
        switch (adtype)
        {
            case ADDefine.ADAPTER_TYPE_SPLASH:
                mKSAgent.openSplash(adParam);
                break;
            case ADDefine.ADAPTER_TYPE_PLAQUE:
            case ADDefine.ADAPTER_TYPE_PLAQUEVEDIO:
                mKSAgent.openInterstitial(adParam, adContainer);
                break;
            case ADDefine.ADAPTER_TYPE_VIDEO:
                mKSAgent.openVideo(adParam, adContainer);
                break;
            case ADDefine.ADAPTER_TYPE_NATVIDEO:

                break;
            case ADDefine.ADAPTER_TYPE_MSG:
                mKSAgent.openMsg(adParam,adContainer);
                break;
        }
    }

    @Override
    public void loadAdSource(ADSourceParam adSourceParam) {
        Application app = SDKManager.getInstance().getApplication();
        // Initialisation is static and uses the Application from SDKManager rather than an
        // Activity.
        KSAgent.initKsSDK(app,adSourceParam.getAppId());
    }

    @Override
    public void closeAD(ADParam adParam) {
        String adtype = adParam.getType();
        switch (adtype)
        {
            case ADDefine.ADAPTER_TYPE_SPLASH:
                // Splash has no close call in this adapter.
                break;
            case ADDefine.ADAPTER_TYPE_PLAQUE:
            case ADDefine.ADAPTER_TYPE_PLAQUEVEDIO:
                // Plaque and plaqueVideo share one close path, as they share their load and open
                // paths.
                mKSAgent.closeIntersitial(adParam);
                break;
            case ADDefine.ADAPTER_TYPE_VIDEO:
                mKSAgent.closeVideo(adParam);
                break;
            case ADDefine.ADAPTER_TYPE_NATVIDEO:

                break;
            case ADDefine.ADAPTER_TYPE_MSG:
                mKSAgent.closeMsg(adParam);
                break;
        }
    }

    @Override
    public boolean init(Activity activity) {
        // Created before super.init, so the agent already exists while the base class initialises.
        mKSAgent = new KSAgent();
        super.init(activity);
        return true;
    }

    public void openSplash(String adCode,String adPlacementId,String Positionname,String openInfo)
    {
        // A new KSSpalsh is made on each call, and only the first three arguments are passed to
        // it.
        KSSpalsh ksSpalsh =new KSSpalsh();
        ksSpalsh.openSplash(adCode,adPlacementId,Positionname);
    }

    @Override
    public String getName() {
        // This name identifies the adapter, and matches the tag used for splash tracking.
        return adapterName;
    }
}
