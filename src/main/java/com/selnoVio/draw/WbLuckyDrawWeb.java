/*
 * Process-wide holder that connects the ad manager's results to the single draw page. getInstance
 * creates the instance on first use and keeps the latest non-empty URL in a static field.
 * getOrCreateWebDraw builds one WbWebDraw from that URL and reuses it until reset. The constructor
 * registers an ad callback that forwards each open result whose position is in positionSet to
 * webDraw.returnAdResult, with 0 for success and 1 otherwise, and caches natively loaded ads.
 */
package com.selnoVio.draw;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.brilavan.ad.common.ADDefine;
import com.brilavan.ad.common.ADError;
import com.brilavan.ad.common.ADManager;
import com.brilavan.ad.common.ADParam;

import sdk.draw.ad.NativeAdCache;

import java.util.HashSet;

public class WbLuckyDrawWeb {

    public WbWebDraw webDraw;
    public Context context;
    public HashSet<String> positionSet;
    public static WbLuckyDrawWeb instance;
    public static String currentAppDrawUrl;

    public WbLuckyDrawWeb() {
    }

    public WbLuckyDrawWeb(Context context) {
        this.context = context;
        positionSet = new HashSet<String>();
        // 添加监听器,监听广告返回结果
        ADManager.getInstance().setADParamCallback(new ADManager.ADParamCallback() {
            @Override
            public void onStatusChanged(ADParam adParam, int status) {
            }

            @Override
            public void onOpenResult(ADParam adParam, ADDefine.ADResult adResult, ADError adError) {
                // 判断是否是该Web请求的广告
                if (positionSet.contains(adParam.getPositionName())) {
                    if (webDraw != null) {
                        if (adResult == ADDefine.ADResult.SUCCESS) {
                            webDraw.returnAdResult(adParam.getType(), 0, adParam.getPositionName());
                        } else {
                            webDraw.returnAdResult(adParam.getType(), 1, adParam.getPositionName());
                        }
                    }
                }
            }

            @Override
            public void onClicked(ADParam adParam) {
            }

            @Override
            public void onNativeLoaded(ADParam adParam) {
                NativeAdCache.getInstance().add(adParam);
            }
        });
    }

    /**
     * The context is used only on the first call, and later contexts are ignored. A null or empty
     * URL keeps the previously stored one.
     */
    public static WbLuckyDrawWeb getInstance(Context context, String url) {
        if (instance == null) {
            instance = new WbLuckyDrawWeb(context);
        }
        if (!TextUtils.isEmpty(url)){
            currentAppDrawUrl = url;
        }
        return instance;
    }

    /**
     * The URL is read only at creation, so a newer URL has no effect until reset clears the
     * current instance.
     */
    public WbWebDraw getOrCreateWebDraw() {
        if (webDraw == null) {
            if (currentAppDrawUrl != null) {
                webDraw = new WbWebDraw(context, currentAppDrawUrl);
            } else {
                webDraw = new WbWebDraw(context);
            }
        }
        return webDraw;
    }

    public void reset() {
        webDraw = null;
    }

    public void openDrawWeb() {
        Intent intent = new Intent(context, WbWebDrawActivity.class);
        // Starting an activity from a non-Activity context requires FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof Activity)) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public void setMatchNotchScreen(boolean enable) {
    }
}
