/*
 * Routes ad requests from the common adapter framework to a single QpayAgent, which init creates,
 * so init must run before any load, open or close. loadAD and openAD switch on param.getType():
 * splash and unknown types fail at once, while msg, icon, miniVideo, banner, plaque, plaqueVideo
 * and video go to the agent, with icon and miniVideo sharing one path. closeAD covers only msg,
 * icon, miniVideo and banner. SDK setup and splash opening do nothing, and the back press is left
 * to the base class.
 */
package com.norneVio.adapter;

import android.app.Activity;
import android.util.Log;

import com.brilavan.ad.common.ADContainer;
import com.brilavan.ad.common.ADParam;
import com.brilavan.ad.common.ADSourceParam;
import com.brilavan.ad.common.BaseAdapter;

import ad.gdt.agent.QpayAgent;

public class QpayAdapter extends BaseAdapter {

    public QpayAgent qpayAd;

    /**
     * vigame新版 log tag
     */
    public String logTag = "VigameNewAgent";

    @Override
    public void checkAD(ADParam param) {
    }

    /**
     * plaque, plaqueVideo, video and splash have no case, so closing them makes no agent call.
     */
    @Override
    public void closeAD(ADParam param) {
        String type = param.getType();
        switch (type) {
            case "msg":
                qpayAd.closeMsg(param);
                break;
            case "icon":
            case "miniVideo":
                qpayAd.closeIcon(param);
                break;
            case "banner":
                qpayAd.closeBanner(param);
                break;
        }
    }


    @Override
    public String getName() {
        return "Qpay";
    }

    @Override
    public boolean init(Activity act) {
        qpayAd = new QpayAgent();
        super.init(act);
        return true;
    }

    /**
     * Failures here pass an empty code, unlike HeadlineAdapter.loadAD, which passes
     * param.getCode().
     */
    @Override
    public void loadAD(ADParam param) {
        String type = param.getType();
        Log.i(logTag, "loadAD type " + type);
        switch (type) {
            // Splash fails at once with a "not yet integrated" message, so no load is attempted.
            case "splash":
                param.setStatusLoadFail("", "暂未接入splash");
                break;
            case "msg":
                qpayAd.loadMsg(param);
                break;
            // icon and miniVideo share loadIcon here, and openIcon and closeIcon in the other two
            // methods.
            case "icon":
            case "miniVideo":
                qpayAd.loadIcon(param);
                break;
            case "banner":
                qpayAd.loadBanner(param);
                break;
            case "plaque":
                qpayAd.loadPlaque(param);
                break;
            case "plaqueVideo":
                qpayAd.loadPlaqueVideo(param);
                break;
            case "video":
                qpayAd.loadVideo(param);
                break;
            default:
                param.setStatusLoadFail("", "UnKnow type");
                break;
        }
    }

    /**
     * Empty: the app id in the source param is not read, so no SDK setup happens here.
     */
    @Override
    public void loadAdSource(ADSourceParam adSourceParam) {
    }

    @Override
    public boolean onBackPressed() {
        return super.onBackPressed();
    }


    @Override
    public void openAD(ADParam param, ADContainer container) {
        String type = param.getType();
        Log.i(logTag, "openAD type " + type + ",openType=" + param.getOpenType());
        switch (type) {
            case "splash":
                param.openFail("", "暂未接入");
                break;
            case "msg":
                qpayAd.openMsg(param, container);
                break;
            case "icon":
            case "miniVideo":
                qpayAd.openIcon(param, container);
                break;
            case "banner":
                qpayAd.openBanner(param, container);
                break;
            case "plaque":
                qpayAd.openPlaque(param, container);
                break;
            case "plaqueVideo":
                qpayAd.openPlaqueVideo(param, container);
                break;
            case "video":
                qpayAd.openVideo(param, container);
                break;
            default:
                param.openFail("", "查无此类型");
                break;
        }

    }

    /**
     * Has no body, so it opens nothing for any type.
     */
    public void openSplash(String appId, String productId,String mProductId, String type) {

    }
}
