/*
 * Routes ad requests from the common adapter framework to a set of GDT agent objects, each serving
 * one family of ad types. init builds the agents and links two pairs of them, so it must run
 * before loadAD, openAD or closeAD, which all dereference the agent fields. Each of those three
 * methods switches on param.getType(); loadAD first turns the type into an integer code and then
 * dispatches on that code. Some types are loaded, shown and closed by different agents: natPlaque
 * loads and shows through the full-screen agent but closes through the native agent. loadAdSource,
 * openSplash and onBackPressed go straight to the init agent and the two splash SDK singletons.
 */
package com.norneVio.adapter;

import android.app.Activity;
import android.graphics.PixelFormat;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;

import com.brilavan.ad.common.ADContainer;
import com.brilavan.ad.common.ADParam;
import com.brilavan.ad.common.ADSourceParam;
import com.brilavan.ad.common.BaseAdapter;

import ad.gdt.agent.GdtBannerPlaqueAgent;
import ad.gdt.agent.GdtExtraAgent;
import ad.gdt.agent.GdtFullScreenAgent;
import ad.gdt.agent.GdtInitAgent;
import ad.gdt.agent.GdtNativeAgent;
import ad.gdt.agent.GdtNativeSplashSdk;
import ad.gdt.agent.GdtNativeVideoAgent;
import ad.gdt.agent.GdtSplashAgent;
import ad.gdt.agent.GdtSplashSdk;
import ad.gdt.agent.GdtYuansAgent;

public class GDTAdapter extends BaseAdapter {
    /** 开屏广告类 **/
    public GdtSplashAgent splashAd;

    public GdtYuansAgent yuansAd;

    /**
     * Serves natSplash, natBanner and msg; for msg, openAD picks its open method by openType.
     */
    public GdtNativeAgent nativeAd;

    /**
     * Serves both banner and plaque, including the plaque close.
     */
    public GdtBannerPlaqueAgent bannerAd;

    /**
     * Loads and shows both plaqueVideo and natPlaque; init hands it to the native agent as
     * fullScreenAgent.
     */
    public GdtFullScreenAgent plaqueVideoAd;

    /**
     * Only closes natVideo; loading and showing go through splashAd, which init hands to it as
     * splashAgent.
     */
    public GdtNativeVideoAgent natVideoAd;

    /**
     * gdt log tag
     */
    public String logTag = "GDTAdapter";

    /**
     * Does nothing; no ad state is checked for this network.
     */
    @Override
    public void checkAD(ADParam param) {

    }

    /**
     * Picks the agent by type; a type with no case is ignored and the param is left untouched. A
     * null type throws NullPointerException, because a Java switch on a String calls hashCode.
     */
    @Override
    public void closeAD(ADParam param) {
        String type = param.getType();
        Log.i(logTag, "Close type " + type + ",openType=" + param.getOpenType());
        switch (type){
            case "banner":
                bannerAd.closeBanner(param);
                break;
            case "plaque":
                // Plaque is loaded and shown by the banner agent, so that agent closes it too.
                bannerAd.onBannerEvent(param);
                break;
            case "splash":
                splashAd.closeSplash(param);
                break;
            // video closes through splashAd, the same agent that loads and opens it.
            case "video":
                splashAd.closeVideo(param);
                break;
            case "yuans":
                yuansAd.closeYuans(param);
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
            case "plaqueVideo":
                // The full-screen agent loads and shows plaque video, so it closes it too.
                plaqueVideoAd.onFullScreenEvent(param);
                break;
            case "natVideo":
                natVideoAd.closeNatVideo(param);
                break;
            case "msg":
                nativeAd.closeMsg(param);
                break;
        }
    }

    @Override
    public String getName() {
        return "gdt";
    }


    /**
     * Must run before any load, open or close, since those methods dereference agent fields that
     * stay null until here.
     */
    @Override
    public boolean init(Activity act) {
        super.init(act);
        /** 广告类初始化 **/
        splashAd = new GdtSplashAgent();
        yuansAd = new GdtYuansAgent();
        nativeAd = new GdtNativeAgent();
        bannerAd = new GdtBannerPlaqueAgent();
        plaqueVideoAd = new GdtFullScreenAgent();
        natVideoAd = new GdtNativeVideoAgent();
        // natPlaque and natVideo are loaded by other agents than the ones that close them.
        nativeAd.fullScreenAgent = plaqueVideoAd;
        natVideoAd.splashAgent = splashAd;
        /** 暂时没用上该类 **/
        new GdtExtraAgent();
        return true;
    }

    /**
     * Example: "natPlaque" maps to code 7, which shares a case with 8 and so calls
     * plaqueVideoAd.loadFullScreen; "video" (9) and "natVideo" (10) both reach splashAd.loadVideo.
     */
    @Override
    public void loadAD(ADParam param) {
        String type = param.getType();
        Log.i(logTag, "loadAD type " + type);
        int adType;
        switch (type) {
            case "splash":
                adType = 0;
                break;
            case "plaque":
                adType = 2;
                break;
            case "plaqueVideo":
                adType = 8;
                break;
            case "banner":
                adType = 4;
                break;
            case "yuans":
                adType = 6;
                break;
            case "video":
                adType = 9;
                break;
            case "natSplash":
                adType = 1;
                break;
            case "natBanner":
                adType = 5;
                break;
            case "natPlaque":
                adType = 7;
                break;
            case "natVideo":
                adType = 10;
                break;
            case "msg":
                adType = 3;
                break;
            default:
                adType = -1;
                break;

        }
        // Code -1 (unknown type) has no case here, so those params get no load call and no status
        // change. "natSplash" (1) loads its native data like "msg".
        switch (adType){

            case 0:
                splashAd.loadSplash(param);
                break;
            case 2:
                bannerAd.loadPlaque(param);
                break;
            case 1:
            case 3:
                nativeAd.loadMsg(param);
                break;
            // Banner gets no separate load call here; the banner agent only marks the param as
            // loaded.
            case 4:
                bannerAd.markLoadSuccess(param);
                break;
            case 5:
                nativeAd.loadNatBanner(param);
                break;
            case 6:
                yuansAd.loadYuans(param);
                break;
            case 7:
            case 8:
                plaqueVideoAd.loadFullScreen(param);
                break;
            case 9:
            case 10:
                splashAd.loadVideo(param);
                break;
        }
    }

    /**
     * Only the app id of the source param is passed on to GdtInitAgent.initSdk.
     */
    @Override
    public void loadAdSource(ADSourceParam adSourceParam) {
        GdtInitAgent.initSdk(adSourceParam.getAppId());
    }

    @Override
    public boolean onBackPressed() {
        // The non-short-circuit | reads both singletons, and the result is true when either splash
        // SDK has its hasAd flag set.
        return GdtSplashSdk.getInstance().hasAd | GdtNativeSplashSdk.getInstance().hasAd;
    }



    /**
     * Most types open through the agent that loaded them; natPlaque opens through the full-screen
     * agent and natVideo through splashAd. A type with no case is ignored.
     */
    @Override
    public void openAD(final ADParam param, final ADContainer container) {
        String type = param.getType();
        Log.i(logTag, "openAD type " + type + ",openType=" + param.getOpenType());
        switch (type) {
            case "splash":
                splashAd.openSplashAd(param, container);
                break;
            case "plaque":
                bannerAd.showPlaque(param, container);
                break;
            case "plaqueVideo":
                plaqueVideoAd.showFullScreen(param, container);
                break;
            case "banner":
                bannerAd.showBanner(param, container);
                break;
            case "yuans":
                yuansAd.openYuans(param, container);
                break;
            case "video":
            case "natVideo":
                splashAd.openVideo(param, container);
                break;
            // The native agent's open is chosen by openType, so a msg load can be shown as splash,
            // banner, plaque or plain msg. An openType with no case shows nothing and reports
            // nothing.
            case "msg":
                String openType = param.getOpenType();
                switch (openType){
                    case "splash":
                        nativeAd.openNatSplash(param,container);
                        break;
                    case "banner":
                        nativeAd.openNatBanner(param,container);
                        break;
                    case "plaque":
                        nativeAd.openNatPlaque(param,container);
                        break;
                    case "msg":
                        nativeAd.openMsg(param,container);
                        break;
                }
                break;
            case "natBanner":
                nativeAd.openNatBanner(param, container);
                break;
            case "natSplash":
                nativeAd.openNatSplash(param, container);
                break;
            case "natPlaque":
                plaqueVideoAd.showFullScreen(param, container);
                break;
        }
    }

    /**
     * Only the exact string "splash" selects the standard splash SDK; any other type, including a
     * misspelled one, goes to the native-rendered splash SDK.
     */
    public void openSplash(String appId, String posId,String mPosId, String type) {
        if(type.equals("splash")){
            Log.i("SHLog","gdt开屏GDTSplash");
            GdtSplashSdk.getInstance().openSplashAd(appId,posId,mPosId);
        }else {
            Log.i("SHLog","gdt开屏GDTNativeRendererSplash");
            GdtNativeSplashSdk.getInstance().openSplashAd(appId,posId,mPosId);
        }
    }

    /**
     * 验证悬浮窗
     */
    public Button floatButton;
    /**
     * Assigned in showText before the button can be clicked, and read by the click listener when
     * it runs.
     */
    public WindowManager windowManager;

    /**
     * Adds the button as an overlay window at the left edge, centred vertically; TYPE_PHONE places
     * it in a separate window, and FLAG_NOT_FOCUSABLE leaves key input to the windows below. A
     * second call overwrites both fields, but each button still removes itself, because the
     * listener removes the clicked view.
     */
    public void showText(final Activity act){
        floatButton = new Button(act);
        floatButton.setText("悬浮窗 Sample User @CSDN");
        floatButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                windowManager.removeView(v);
            }
        });
        windowManager = (WindowManager) act.getSystemService(act.WINDOW_SERVICE);
        WindowManager.LayoutParams buttonLayoutParams = new WindowManager.LayoutParams();
        buttonLayoutParams.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
        buttonLayoutParams.type = WindowManager.LayoutParams.TYPE_PHONE;
        buttonLayoutParams.format = PixelFormat.RGBA_8888;
        buttonLayoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        buttonLayoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        buttonLayoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        windowManager.addView(floatButton,buttonLayoutParams);
    }
}
