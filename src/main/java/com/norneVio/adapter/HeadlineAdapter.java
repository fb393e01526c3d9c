/*
 * Routes ad requests from the common adapter framework to four Headline agent objects created in
 * init. loadAD, openAD and closeAD switch on param.getType(): headlineAd serves splash, plaque,
 * banner, yuans and video, plaqueVideoAd serves plaqueVideo, nativeAd serves the nat types, and
 * msgAd serves msg, whose open and close are then chosen by param.getOpenType(). natVideo is
 * accepted by all three but does nothing. getNativeAd only starts a msg load, and loadAdSource,
 * openSplash and onBackPressed talk to the init agent and the two splash SDK singletons directly.
 */
package com.norneVio.adapter;

import android.app.Activity;
import android.util.Log;

import com.brilavan.ad.common.ADContainer;
import com.brilavan.ad.common.ADParam;
import com.brilavan.ad.common.ADSourceParam;
import com.brilavan.ad.common.BaseAdapter;
import com.brilavan.ad.nat.NativeAdData;

import ad.gdt.agent.GdtStateHolder;
import ad.gdt.agent.HeadlineAgent;
import ad.gdt.agent.HeadlineInitAgent;
import ad.gdt.agent.HeadlineMsgAgent;
import ad.gdt.agent.HeadlineNativeAgent;
import ad.gdt.agent.HeadlineNativeSplashSdk;
import ad.gdt.agent.HeadlinePlaqueVideoAgent;
import ad.gdt.agent.HeadlineSplashSdk;

public class HeadlineAdapter extends BaseAdapter {

    public HeadlineAgent headlineAd;

    public HeadlineMsgAgent msgAd;

    public HeadlinePlaqueVideoAgent plaqueVideoAd;

    public HeadlineNativeAgent nativeAd;

    /**
     * headline log tag
     */
    public String logTag = "HeadlineAdapter";
    @Override
    public void checkAD(ADParam param) {
    }

    /**
     * A type with no case is ignored; natVideo is matched but closes nothing.
     */
    @Override
    public void closeAD(ADParam param) {
        String type = param.getType();
        Log.i(logTag, "Close type " + type + ",openType=" + param.getOpenType());
        switch (type) {
            case "splash":
                headlineAd.closeSplash(param);
                break;
            case "plaque":
                headlineAd.closePlaque(param);
                break;
            case "plaqueVideo":
                plaqueVideoAd.closePlaqueVideo(param);
                break;
            case "banner":
                headlineAd.closeBanner(param);
                break;
            case "yuans":
                headlineAd.closeYuans(param);
                break;
            case "video":
                headlineAd.closeVideo(param);
                break;
            case "natSplash":
                nativeAd.closeNatSplash(param);
                break;
            case "natBanner":
                nativeAd.closeNatBanner(param);
                break;
            case "natPlaque":
                nativeAd.closeNatPlaque(param);
                break;
            case "natVideo":
                break;
            // The close is chosen by openType among banner, plaque and msg; a msg opened as
            // splash, or with any other openType, gets no close call.
            case "msg":
                String openType = param.getOpenType();
                switch (openType){
                    case "banner":
                        msgAd.closeMsgBanner(param);
                        break;
                    case "plaque":
                        msgAd.closeMsgPlaque(param);
                        break;
                    case "msg":
                        msgAd.closeMsg(param);
                        break;
                }
                break;
        }
    }

    /**
     * Always returns null after starting a msg load, so callers get no NativeAdData from the
     * return value.
     */
    @Override
    public NativeAdData getNativeAd(ADParam param) {
        msgAd.loadMsg(param);
        return null;
    }


    @Override
    public String getName() {
        return "Headline";
    }

    /**
     * The agents are built before super.init runs; load, open and close all dereference them, so
     * init must come first.
     */
    @Override
    public boolean init(Activity activity) {
        headlineAd = new HeadlineAgent();
        msgAd = new HeadlineMsgAgent();
        plaqueVideoAd = new HeadlinePlaqueVideoAgent();
        nativeAd = new HeadlineNativeAgent();
        new GdtStateHolder();
        super.init(activity);
        return true;
    }

    /**
     * Unlike openAD and closeAD, an unknown type is reported here: the default marks the param as
     * failed with its own code and a "type not found" message. natVideo has its own empty case, so
     * it is neither loaded nor failed and its status stays unchanged.
     */
    @Override
    public void loadAD(ADParam param) {
        String type = param.getType();
        Log.i(logTag, "loadAD type " + type);
        switch (type) {
            case "splash":
                headlineAd.loadSplash(param);
                break;
            case "plaque":
                headlineAd.loadPlaque(param);
                break;
            case "plaqueVideo":
                plaqueVideoAd.loadPlaqueVideo(param);
                break;
            case "banner":
                headlineAd.loadBanner(param);
                break;
            case "yuans":
                headlineAd.loadYuans(param);
                break;
            case "video":
                headlineAd.loadVideo(param);
                break;
            case "natSplash":
                nativeAd.loadNatSplash(param);
                break;
            case "natBanner":
                nativeAd.loadNatBanner(param);
                break;
            case "natPlaque":
                nativeAd.loadNatPlaque(param);
                break;
            case "natVideo":
                break;
            case "msg":
                msgAd.loadMsg(param);
                break;
            default:
                param.setStatusLoadFail(param.getCode(), "未发现该类型");
                break;
        }
    }

    @Override
    public void loadAdSource(ADSourceParam adSourceParam) {
        // Passes only the app id to the singleton init agent.
        HeadlineInitAgent.getInstance().init(adSourceParam.getAppId());
    }

    @Override
    public boolean onBackPressed() {
        // Both singletons are read because | does not short-circuit; the result is true when
        // either splash SDK has hasAd set.
        return HeadlineSplashSdk.getInstance().hasAd | HeadlineNativeSplashSdk.getInstance().hasAd;
    }


    @Override
    public void openAD(ADParam param, ADContainer container) {
        String type = param.getType();
        Log.i(logTag, "openAD type " + type + ",openType=" + param.getOpenType());
        switch (type) {
            case "splash":
                headlineAd.openSplashAd(param, container);
                break;
            case "plaque":
                headlineAd.openPlaque(param, container);
                break;
            case "plaqueVideo":
                plaqueVideoAd.openPlaqueVideo(param, container);
                break;
            case "banner":
                headlineAd.openBanner(param, container);
                break;
            case "yuans":
                headlineAd.openYuans(param, container);
                break;
            case "video":
                headlineAd.openVideo(param, container);
                break;
            case "natSplash":
                nativeAd.openNatSplash(param, container);
                break;
            case "natBanner":
                nativeAd.openNatBanner(param, container);
                break;
            case "natPlaque":
                nativeAd.openNatPlaque(param, container);
                break;
            case "natVideo":
                break;
            case "msg":
                String openType = param.getOpenType();
                switch (openType){
                    case "banner":
                        msgAd.openMsgBanner(param,container);
                        break;
                    case "splash":
                        msgAd.openMsgSplash(param,container);
                        break;
                    case "plaque":
                        msgAd.openMsgPlaque(param,container);
                        break;
                    case "msg":
                        msgAd.openMsg(param,container);
                        break;
                    default:
                        param.openFail("", "没有该类型");
                        break;
                }
                break;
        }
    }

    /**
     * The exact string "splash" picks the standard splash SDK; every other type picks the native
     * splash SDK.
     */
    public void openSplash(String appId, String posId,String mPosId, String type) {
        if(type.equals("splash")){
            Log.i("SHLog","头条开屏HeadlineSplash");
            HeadlineSplashSdk.getInstance().openSplashAd(appId,posId,mPosId);
        }else {
            Log.i("SHLog","头条开屏HeadlineNativeSplash");
            HeadlineNativeSplashSdk.getInstance().openSplashAd(appId,posId,mPosId);
        }
    }

}
