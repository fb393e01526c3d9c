/*
 * Holds the shared Umeng state (context, start time and init flag) and sends custom events that
 * carry project, buy-channel and timing attributes. initCommon must run first: until it has stored
 * the context and set the flag, each send path logs the id and drops the event. event(String) and
 * eventMap build the attribute map and then hand it to event(String, Map), which does the actual
 * send.
 */
package com.brilavan.tj.umeng;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.umeng.analytics.MobclickAgent;
import com.umeng.analytics.game.UMGameAgent;
import com.umeng.commonsdk.UMConfigure;
import com.brilavan.core.common.utils.CommonUtils;
import com.brilavan.core.common.utils.LogUtil;
import com.brilavan.core.kinetic.api.DNReport;
import com.brilavan.core.kinetic.common.param.Utils;

import java.util.HashMap;
import java.util.Map;

public class UMengCommonUtil {

    public static Context appContext = null;
    public static long startTime = 0;
    public static boolean initialized = false; // 只能初始化一次

    public static HashMap<String, Object> buildEventAttributes(String eventId, int time) {
        HashMap<String, Object> attributes = new HashMap<String, Object>();
        attributes.put("pid", Utils.get_prjid());
        if (!TextUtils.isEmpty(Utils.getBuyChannel())) {
            attributes.put("buy_id", Utils.getBuyChannel());
        }
        if (!TextUtils.isEmpty(Utils.getBuyChannel2())) {
            attributes.put("buy_act", Utils.getBuyChannel2());
        }
        int duration = (int) (System.currentTimeMillis() - startTime);//初始化到上报事件的时长
        attributes.put("duration", duration < 0 ? 0 : duration);
        if (time == 0) {
            // With time 0 the value becomes whole seconds since DNReport's start time instead.
            time = (int) ((System.currentTimeMillis() - DNReport.getStartTime()) / 1000);
        }
        // Values above 40 are capped. A time of 55 is stored as 40 and "40" and flagged with
        // time_error, while 12 stays 12 and "12".
        if (time > 40) {
            attributes.put("time", 40);
            attributes.put("str_time", "" + 40);
            attributes.put("time_error", "ad_time_error");
        } else {
            attributes.put("time", time);
            attributes.put("str_time", "" + time);
        }
        return attributes;
    }

    public static void event(String eventId) {
        // The attributes are built before the initialized check, which happens only inside
        // event(String, Map).
        event(eventId, buildEventAttributes(eventId, 0));
    }

    public static void event(String eventId, int time) {
        Log.i("tjlog", "event   eventId " + eventId);

        if (appContext == null || !initialized) {
            return;
        }
        event(eventId, buildEventAttributes(eventId, time));
    }

    public static void event(String eventId, Map<String, Object> attr) {
        Log.i("tjlog", "event   eventId :  " + eventId + "  attr : " + attr);

        if (appContext == null || !initialized) {
            return;
        }
        // A null map falls back to the onEvent call, which sends no attributes.
        if (attr != null) {
            MobclickAgent.onEventObject(appContext, eventId, attr);
        } else {
            MobclickAgent.onEvent(appContext, eventId);
        }
    }

    public static void eventMap(String eventId, Map<String, Object> map) {
        HashMap<String, Object> attr = buildEventAttributes(eventId, 0);
        if (map != null) {
            // Caller entries are added after the defaults, so a caller key such as time replaces
            // the computed value.
            attr.putAll(map);
        }
        event(eventId, attr);
    }

    public static void initCommon(Context context) {
        if (initialized) {
            return;
        }
        // The flag is set before any SDK call, so later calls return early even if this setup
        // throws partway through.
        initialized = true;
        startTime = System.currentTimeMillis();
        appContext = context;
        UMGameAgent.init(appContext);
        String appKey = CommonUtils.getMetaData(context, "UMENG_APPKEY");
        String appSecret = CommonUtils.getMetaData(context, "UMENG_MESSAGE_SECRET");
        String channelName = Utils.getChannel();

        LogUtil.i("tjlog", " channel " + channelName);

        UMConfigure.init(context, appKey, channelName, UMConfigure.DEVICE_TYPE_PHONE, appSecret);
        //开启组件化的Log日志
        UMConfigure.setLogEnabled(true);
        UMConfigure.setProcessEvent(true);

        MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.LEGACY_MANUAL);

    }


}
