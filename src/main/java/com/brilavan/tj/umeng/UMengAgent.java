/*
 * Reports app lifecycle, custom events, payments, item flows, levels, pages and player sign-in to
 * the Umeng analytics SDK by overriding the hooks of its base agent class and forwarding each one
 * to MobclickAgent or UMGameAgent. Setup happens in two steps: applicationOnCreate pre-initialises
 * the SDK with the manifest app key and the channel, and init later completes setup through
 * UMengCommonUtil.initCommon, which also stores the context that helper events need. Payment calls
 * first remap the game's pay point through toPayIndex. Several hooks have empty bodies and forward
 * nothing.
 */
package com.brilavan.tj.umeng;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.umeng.analytics.MobclickAgent;
import com.umeng.analytics.game.UMGameAgent;
import com.umeng.commonsdk.UMConfigure;
import com.umeng.commonsdk.statistics.common.DeviceConfig;
import com.brilavan.core.common.utils.CommonUtils;
import com.brilavan.core.kinetic.common.param.Utils;
import com.brilavan.tj.BaseTJAgent;

import java.util.HashMap;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

public class UMengAgent extends BaseTJAgent {

    /**
     * 将游戏里面的计费使用的pay把point转成购买方式
     */
    public static int toPayIndex(int point) {
        // Points 1 to 29 are shifted up by 20, and points 100 to 149 map to 50 to 99. So 5 becomes
        // 25 and 120 becomes 70, while any other input, such as 0, 30 or 150, falls back to 1. The
        // result therefore always lies between 1 and 99.
        if (point >= 1 && point <= 29) {
            point = point + 20;
        } else if (point >= 100 && point < 150) {
            point = point + 50 - 100;
        } else {
            point = 1;
        }
        if (point <= 0 || point >= 100) {
            point = 1;
        }
        return point;
    }


    /**
     * 获取统计中心相关设备id信息
     */
    public static String[] getTestDeviceInfo(Context context) {
        // Returns a two-element array with the general device id at index 0 and the MAC at index
        // 1. With a null context, or when a lookup throws, every entry not yet filled stays null,
        // and no exception reaches the caller.
        String[] deviceInfo = new String[2];
        if (context != null) {
            try {
                deviceInfo[0] = DeviceConfig.getDeviceIdForGeneral(context);
                deviceInfo[1] = DeviceConfig.getMac(context);
            } catch (Exception e) {
            }
        }
        return deviceInfo;
    }

    @Override
    public void onActivityResult(Activity act, int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void onCreate(Activity act) {

    }

    @Override
    public void onDestroy(Activity act) {
        // The SDK is told that the process is ending whenever the activity is destroyed.
        MobclickAgent.onKillProcess(act);
    }

    @Override
    public boolean init(Context context) {
        // initCommon returns at once after its first run, so repeated init calls do not set up the
        // SDK again. The init event is sent after it because UMengCommonUtil drops events until
        // initCommon has stored the context. This method always reports success.
        UMengCommonUtil.initCommon(context);
        UMengCommonUtil.event("sdk_main_activity_init");
        return true;
    }

    @Override
    public void applicationAttachBaseContext(Application application) {
    }

    @Override
    public void applicationOnCreate(Application application) {
        // Only pre-initialises the SDK, using the UMENG_APPKEY manifest meta-data and the channel;
        // full initialisation waits for init.
        UMConfigure.preInit(
                application,
                CommonUtils.getMetaData(application, "UMENG_APPKEY"),
                Utils.getChannel());
    }

    @Override
    public void setDebugMode(boolean debug) {

    }

    @Override
    public void onResume(Activity act) {
        // The resume event is sent before MobclickAgent.onResume. A second event follows from a
        // background thread after a 5 ms sleep, so the caller does not wait for it. If that thread
        // is interrupted, the second event is skipped.
        UMengCommonUtil.event("sdk_main_activity_resume");
        MobclickAgent.onResume(act);
        new Thread() {
            @Override
            public void run() {
                try {
                    Thread.sleep(5);
                    UMengCommonUtil.event("sdk_main_activity_resume_after");
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }.start();

    }

    @Override
    public void onPause(Activity act) {
        MobclickAgent.onPause(act);

    }

    @Override
    public void event(Context context, String eventId) {
        MobclickAgent.onEvent(context, eventId);
    }

    @Override
    public void event(Context context, String eventId, String message) {
        MobclickAgent.onEvent(context, eventId, message);
    }

    @Override
    public void event(Context context, String eventId, HashMap<String, String> attributes) {
        MobclickAgent.onEvent(context, eventId, attributes);
    }

    @Override
    public void pay(double cash, double coin, int payType) {
        // The game's pay point is remapped through toPayIndex before it reaches UMGameAgent; for
        // example, 3 becomes 23.
        UMGameAgent.pay(cash, coin, toPayIndex(payType));
    }

    @Override
    public void pay(double cash, String item, int amount, double price, int payType) {
        UMGameAgent.pay(cash, item, amount, price, toPayIndex(payType));
    }

    @Override
    public void buy(String item, int amount, double price) {
        UMGameAgent.buy(item, amount, price);
    }

    @Override
    public void use(String item, int amount, double price) {
        UMGameAgent.use(item, amount, price);
    }

    @Override
    public void bonus(double coin, int source) {
        UMGameAgent.bonus(coin, source);
    }

    @Override
    public void bonus(String item, int amount, double price, int source) {
        UMGameAgent.bonus(item, amount, price, source);
    }

    @Override
    public void startLevel(String level) {
        UMGameAgent.startLevel(level);
    }

    @Override
    public void finishLevel(String level, String finishResult) {
        // Only the level name is forwarded; finishResult is not passed on.
        UMGameAgent.finishLevel(level);
    }

    @Override
    public void failLevel(String level, String failReason) {
        // Only the level name is forwarded; failReason is not passed on.
        UMGameAgent.failLevel(level);
    }

    @Override
    public void setPlayerLevel(int level) {
        UMGameAgent.setPlayerLevel(level);
    }

    @Override
    public void onPageStart(String page) {
        MobclickAgent.onPageStart(page);
    }

    @Override
    public void onPageEnd(String page) {
        MobclickAgent.onPageEnd(page);
    }

    @Override
    public void profileSignIn(String uid) {
        MobclickAgent.onProfileSignIn(uid);
    }

    @Override
    public void profileSignIn(String provider, String uid) {
        MobclickAgent.onProfileSignIn(provider, uid);
    }

    @Override
    public void profileSignOff() {
        MobclickAgent.onProfileSignOff();
    }


    @Override
    public void eventValue(Context context, String eventId, HashMap<String, String> attributes, int value) {

        MobclickAgent.onEventValue(context, eventId, attributes, value);
    }

    @Override
    public void setOpenGLContext(GL10 gl10) {

    }

    @Override
    public void setFirstLaunchEvent(Context context, List<String> list) {
        MobclickAgent.setFirstLaunchEvent(context, list);
    }

}
