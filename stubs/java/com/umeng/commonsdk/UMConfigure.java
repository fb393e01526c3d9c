/*
 * Stand-in for the UMeng common SDK's UMConfigure (not served by any registry here). It keeps the
 * settings it is given and records each call in MobclickAgent.EVENTS; it sends nothing.
 */
package com.umeng.commonsdk;

import android.content.Context;

import static com.umeng.analytics.MobclickAgent.record;

public class UMConfigure {
    public static final int DEVICE_TYPE_PHONE = 1;
    public static String appKey, channel;
    public static boolean logEnabled, processEvent;

    public static void preInit(Context context, String appKey, String channel) {
        UMConfigure.appKey = appKey;
        UMConfigure.channel = channel;
        record("preInit " + appKey + " " + channel);
    }

    public static void init(Context context, String appKey, String channel, int deviceType, String secret) {
        UMConfigure.appKey = appKey;
        UMConfigure.channel = channel;
        record("init " + appKey + " " + channel + " " + deviceType + " " + secret);
    }

    /**
     * Only stores the flag; UMeng's setLogEnabled turns the SDK's own log output on or off.
     */
    public static void setLogEnabled(boolean enabled) { logEnabled = enabled; }

    public static void setProcessEvent(boolean enabled) { processEvent = enabled; }
}
