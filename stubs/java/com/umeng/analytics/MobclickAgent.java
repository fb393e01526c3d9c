/*
 * Stand-in for the UMeng analytics SDK's MobclickAgent (not served by any registry here). It keeps
 * the calls it is given, in order, in EVENTS (maps in key order), and logs each under the tag
 * "UMengStandIn"; it sends nothing.
 */
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class MobclickAgent {
    /** Every call the UMeng stand-ins received, as "call arguments", oldest first. */
    public static final List<String> EVENTS = new CopyOnWriteArrayList<>();

    public enum PageMode { LEGACY_MANUAL }

    public static PageMode pageMode;

    public static void record(String call) {
        EVENTS.add(call);
        Log.i("UMengStandIn", call);
    }

    /** A map's entries in key order, so that a recorded call reads the same on every run. */
    static Object sorted(Map<String, ?> map) {
        return map == null ? null : new TreeMap<>(map);
    }

    public static void onKillProcess(Context context) { record("onKillProcess"); }

    public static void onResume(Context context) { record("onResume " + context.getClass().getSimpleName()); }

    public static void onPause(Context context) { record("onPause " + context.getClass().getSimpleName()); }

    public static void onEvent(Context context, String eventId) { record("onEvent " + eventId); }

    public static void onEvent(Context context, String eventId, String label) { record("onEvent " + eventId + " " + label); }

    public static void onEvent(Context context, String eventId, Map<String, String> map) { record("onEvent " + eventId + " " + sorted(map)); }

    public static void onEventObject(Context context, String eventId, Map<String, Object> map) { record("onEventObject " + eventId + " " + sorted(map)); }

    public static void onEventValue(Context context, String eventId, Map<String, String> map, int value) {
        record("onEventValue " + eventId + " " + sorted(map) + " " + value);
    }

    public static void onPageStart(String page) { record("onPageStart " + page); }

    public static void onPageEnd(String page) { record("onPageEnd " + page); }

    public static void onProfileSignIn(String uid) { record("onProfileSignIn " + uid); }

    public static void onProfileSignIn(String provider, String uid) { record("onProfileSignIn " + provider + " " + uid); }

    public static void onProfileSignOff() { record("onProfileSignOff"); }

    public static void setFirstLaunchEvent(Context context, List<String> eventIds) { record("setFirstLaunchEvent " + eventIds); }

    public static void setPageCollectionMode(PageMode mode) {
        pageMode = mode;
        record("setPageCollectionMode " + mode);
    }
}
