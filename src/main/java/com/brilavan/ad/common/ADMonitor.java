/*
 * Tracks ad clicks, shows and load reports on one shared instance and raises warning events
 * through reportEvent, which sends each event both to DNReport and to UmengNative. monitorClick
 * feeds three detectors in turn: daily click thresholds, a burst detector over the last nine click
 * times, and a 16-slot ring of show and click records that fires when six clicks build up.
 * monitorShow writes show records into the same ring under the same lock. monitorReport separately
 * counts load reports per 60-second window. The counters are public mutable fields, and only the
 * ring updates are synchronized.
 */
package com.brilavan.ad.common;

import android.text.TextUtils;

import com.brilavan.core.common.pattern.SingletonParent;
import com.brilavan.core.common.utils.LogUtil;
import com.brilavan.core.kinetic.api.DNReport;
import com.brilavan.core.kinetic.common.param.Utils;
import com.brilavan.core.kinetic.jni.UmengNative;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

//广告行为监控接口
public class ADMonitor extends SingletonParent {

    /**
     * Created when the class loads; getInstance returns this same object, so every caller shares
     * the counters below.
     */
    public static final ADMonitor instance = new ADMonitor();
    public static ADMonitor getInstance(){
        return instance;
    }

    /**
     * Click records currently counted in the ring; reaching 6 triggers reportClickWarn and a
     * reset.
     */
    public int clickCounts = 0;//点击次数
    /**
     * Total records written since the last reset; it keeps growing past 16, and the write slot is
     * this value modulo 16.
     */
    public int clickAndShowCounts = 0;//点击和展示记录数量
    private final int CLICK_SHOW_COUNTS = 16;//点击和展示记录数量
    /**
     * A value of 0 means an empty slot; monitorClick and monitorShow lock on this array while they
     * read and write it.
     */
    public final int[] clickShowRing = new int[CLICK_SHOW_COUNTS];//记录展示和点击，1,展示；2,点击；记录大小为16
    /**
     * Holds elapsed-realtime millisecond stamps, oldest first, at most nine entries.
     */
    public ArrayList<Long> clickTimes = new ArrayList<>();//最近点击时间记录
    public int dayClickCount = 0;//当天点击量
    /**
     * Counts clicks whose type equals exactly "video"; the match is case-sensitive, unlike
     * isMonitored.
     */
    public int dayVideoClickCount = 0;
    public int loadCounts = 0;
    /**
     * Start of the current 60-second load window; at 0 the first monitorReport call measures the
     * whole uptime, which normally exceeds 60 s and so opens a fresh window.
     */
    public long loadStartTime = 0;

    /**
     * An event fires only when a counter equals a threshold exactly. monitorClick raises each
     * counter by one before calling this, so each threshold is reported once as it is reached,
     * e.g. the 20th click of any type or the 10th video click. Both switches run, so one click can
     * produce two events.
     */
    public void reportDayWarn() {
        String eventName = "";
        switch (dayClickCount) {
            case 20:
                eventName = "ad_monitor_click_warn_day_twenty";
                reportEventName(eventName);
                break;
            case 30:
                eventName = "ad_monitor_click_warn_day_thirty";
                reportEventName(eventName);
                break;
            case 40:
                eventName = "ad_monitor_click_warn_day_forty";
                reportEventName(eventName);
                break;
            case 50:
                eventName = "ad_monitor_click_warn_day_fifty";
                reportEventName(eventName);
                break;
            default:
                break;
        }
        switch (dayVideoClickCount) {
            case 10:
                eventName = "ad_monitor_click_warn_day_video_ten";
                reportEventName(eventName);
                break;
            case 20:
                eventName = "ad_monitor_click_warn_day_video_twenty";
                reportEventName(eventName);
                break;
            case 30:
                eventName = "ad_monitor_click_warn_day_video_thirty";
                reportEventName(eventName);
                break;
            default:
                break;
        }
    }

    /**
     * Sends the event to DNReport, picking the overload by whether params exist, then mirrors it
     * to UmengNative with a copy of the params widened to Object values. Any exception from the
     * UmengNative step is swallowed.
     */
    public void reportEvent(String eventName, Map<String, String> eventParam) {
        if (eventParam != null) {
            DNReport.reportEvent(eventName, eventParam);
        } else {
            DNReport.reportEvent(eventName);
        }
        try {
            Map<String, Object> params = new HashMap<>();
            if (eventParam != null) {
                params.putAll(eventParam);
            }
            UmengNative.event(eventName, params);
        } catch (Exception ignored) {
        }
    }

    /**
     * Case-insensitive: "Banner_Top" or "MiniVideo" return false, "video" or "plaque" return true,
     * and null or empty returns false.
     */
    public final boolean isMonitored(String adType) {
        if (TextUtils.isEmpty(adType)) {
            return false;
        }
        String adLowerType = adType.toLowerCase();
        return !adLowerType.contains("banner") && !adLowerType.contains("icon") && !adLowerType.contains("minivideo");
    }

    public void clickWarnOne(Map<String, String> params) {
        reportEvent("ad_monitor_click_warn_one", params);
        LogUtil.e("ad_monitor","clickWarnOne ");
    }

    public final void reportClickWarn() {
        reportEventName("ad_monitor_click_warn");
        LogUtil.e("ad_monitor","clickWarn ");
    }

    public void reportEventName(String eventName) {
        reportEvent(eventName, null);
    }

    public final void reportReportWarn() {
        reportEventName("ad_monitor_report_warn");
        LogUtil.e("ad_monitor","reportWarn ");
    }


    public void monitorClick(String adType) {
        dayClickCount++;
        // adType must be non-null, because equals is called on it before isMonitored checks it.
        if (adType.equals("video")) {
            dayVideoClickCount++;
        }
        // Keeps at most CLICK_SHOW_COUNTS - 7 = 9 click times. When 9 are stored and the oldest is
        // within 3 minutes of now, the list is cleared and the burst is reported. Otherwise the
        // window slides by one.
        if (clickTimes.size() < CLICK_SHOW_COUNTS - 7) {
            clickTimes.add(Utils.getElapsedRealtime());
        } else if (clickTimes.size() == CLICK_SHOW_COUNTS - 7){
            long sinceFirstClick = Utils.getElapsedRealtime() -clickTimes.get(0);
            long threeMin = 3*60*1000;
            if (sinceFirstClick <= threeMin) {
                // The click that triggers the report is not stored, so detection restarts from an
                // empty list.
                clickTimes.clear();
                reportEventName("ad_monitor_click_warn_three_ten");
            } else {
                clickTimes.remove(0);
                clickTimes.add(Utils.getElapsedRealtime());
            }
        }
        reportDayWarn();
        if (isMonitored(adType)) {
            synchronized (clickShowRing) {
                // Under 16 records the next free slot, still empty, is probed, after that slot
                // (count + 1) % 16. A click only adds to clickCounts when the probed slot is not
                // already a click.
                int index = clickAndShowCounts;
                if (clickAndShowCounts < CLICK_SHOW_COUNTS) {
                    index = clickAndShowCounts;
                } else {
                    // For example, at 20 records this probes slot 5, while the write below goes to
                    // slot 4.
                    index = (index+1) % CLICK_SHOW_COUNTS;
                }
                LogUtil.i("ad_monitor","first monitorClick   clickAndShowCounts = " + clickAndShowCounts + " , clickCounts = " + clickCounts);
                // Within this class, the probed slot is still 0 before the first wrap, so every
                // click up to then is counted.
                if (clickShowRing[index] != 2) {
                    clickCounts = clickCounts + 1;
                }
                index = clickAndShowCounts % CLICK_SHOW_COUNTS;
                clickShowRing[index] = 2;
                clickAndShowCounts = clickAndShowCounts + 1;
                LogUtil.i("ad_monitor","monitorClick   clickAndShowCounts = " + clickAndShowCounts + " , clickCounts = " + clickCounts);
                // Six counted clicks fire the warning; then both counters and all 16 slots are
                // zeroed so the next window starts fresh.
                if (clickCounts >= 6) {
                    reportClickWarn();
                    clickAndShowCounts = 0;
                    clickCounts = 0;
                    System.arraycopy(new int[CLICK_SHOW_COUNTS], 0, clickShowRing, 0, CLICK_SHOW_COUNTS);
                }
            }
        }
    }

    /**
     * Counts load reports for monitored types in a 60-second window; the 101st report inside one
     * window fires reportReportWarn and restarts the window.
     */
    public void monitorReport(String adType) {
        if (isMonitored(adType)) {
            LogUtil.i("ad_monitor", "monitorReport   loadCounts = " + loadCounts + " , loadStartTime = " + loadStartTime);
            long nowTime = Utils.getElapsedRealtime();
            long elapsed =nowTime- loadStartTime;
            // A negative elapsed time, with the start stamp ahead of now, also restarts the
            // window.
            if (elapsed > 60 * 1000 || elapsed < 0) {
                loadStartTime = Utils.getElapsedRealtime();
                loadCounts = 0;
            }
            loadCounts++;
            if (loadCounts > 100) {
                loadStartTime = Utils.getElapsedRealtime();
                loadCounts = 0;
                reportReportWarn();
            }
        }
    }

    /**
     * Mirrors the ring step in monitorClick: when the probed slot holds a click, that click is
     * taken off clickCounts.
     */
    public void monitorShow(String adType) {
        if (isMonitored(adType)) {
            synchronized (clickShowRing) {
                int index = this.clickAndShowCounts;
                if (clickAndShowCounts < CLICK_SHOW_COUNTS) {
                    index = clickAndShowCounts;
                } else {
                    index = (index+1) % CLICK_SHOW_COUNTS;
                }
                LogUtil.i("ad_monitor","monitorShow   clickAndShowCounts = " + clickAndShowCounts + " , clickCounts = " + clickCounts);
                if (clickShowRing[index] == 2) {
                    clickCounts--;
                }
                index = this.clickAndShowCounts % CLICK_SHOW_COUNTS;
                // Overwrites the slot with a show record whatever it held before.
                clickShowRing[index] = 1;
                clickAndShowCounts = clickAndShowCounts + 1;
            }
        }
    }
}
