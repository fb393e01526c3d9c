/*
 * Matches app activity against rule lists downloaded as JSON and forwards each matched event name,
 * with optional extras, to every registered ReportDelegate; the activity is online time, ad
 * impressions with their ecpm, custom events and level events. init records the first-launch date
 * and time once, restores the stored online-time totals, creates the rule slots, then either
 * reports "launch" at once or goes through a launch config, and finally loads and later refreshes
 * the main config. Rules live in eventMap keyed by event type: parseConfig refills it, the check
 * methods read copies of its slots, and removeFinishedEvents prunes rules that can no longer fire.
 * Every matched rule goes through tryReport, which applies its repeat mode and sampling rate using
 * per-event counters kept in MMKVUtils. Online time is added in whole seconds on each pause and,
 * while time rules exist, every 5 seconds by a background loop that only counts while resumed.
 */
package com.brilavan.track;

import android.text.TextUtils;

import com.brilavan.core.common.net.HttpClient;
import com.brilavan.core.common.net.HttpResponse;
import com.brilavan.core.common.pattern.SingletonParent;
import com.brilavan.core.common.utils.Base64Util;
import com.brilavan.core.common.utils.LogUtil;
import com.brilavan.core.common.utils.MMKVUtils;
import com.brilavan.core.kinetic.api.CoreManager;
import com.brilavan.core.kinetic.common.param.Utils;
import com.brilavan.core.kinetic.config.ConfigVigame;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*
* 方便拓展。不集成任何第三方即可工作 。
* 需要集成第三方时，委托上层处理。 report2 方法调用 addDelegate 添加的 delegate 的 report 方法。
*
* */


public class TrackUtils extends SingletonParent {
    /**
     * Returns the instance SingletonParent keeps for this class, cast to TrackUtils; the check
     * methods, the lifecycle calls and the background threads all share that one object's fields.
     */
    public static TrackUtils getInstance(){
        return (TrackUtils) SingletonParent.getInstance(TrackUtils.class);
    }

    /**
     * Rule lists keyed by event type number. init creates slots 1 to 7, and parseConfig adds a
     * rule only under a key that already exists, so a rule whose type has no slot is dropped. The
     * map itself is the lock taken by parseConfig and removeFinishedEvents.
     */
    public final HashMap<Integer, Vector<EventElement>> eventMap = new HashMap<>();
    /**
     * Cleared by onDestroy; the online-time loop checks it once per pass and exits on the next
     * one.
     */
    public boolean running = true;
    /**
     * The online-time loop only adds time and checks time rules while this is true; onCreate,
     * onResume and init set it, onPause clears it.
     */
    public boolean resumed = false;
    /**
     * Set while the loop thread is alive, so repeated startOnlineTimeLoop calls from each
     * parseConfig do not start another thread.
     */
    public boolean loopRunning = false;

    /**
     * Seconds online since init; it is not stored, so the start-total time rule counts from this
     * launch only.
     */
    public long sessionOnlineTime = 0; //本次会话
    /**
     * Seconds online over all launches; init restores it and every updateOnlineTime saves it back.
     */
    public long totalOnlineTime = 0;
    /**
     * Seconds online counted only while the stored first-launch date is today; init restores it
     * from storage.
     */
    public long dayTotalOnlineTime = 0;
    /**
     * Seconds online within 24 hours of the stored first-launch time; init resets it to 0 once
     * that window has passed.
     */
    public long total24HoursOnlineTime = 0;
    /**
     * Start of the current counted interval in Utils.getElapsedRealtime units (updateOnlineTime
     * divides by 1000 to get seconds); 0 means no interval is open.
     */
    public long lastResumeTime=0;


    /**
     * Adding the same delegate twice makes it receive every report twice, since report2 calls each
     * entry of the Vector in turn.
     */
    public void addDelegate(ReportDelegate delegate) {
        this.delegates.add(delegate);
    }

    public Vector<ReportDelegate> delegates = new Vector<>();

    /**
     * Receiver of matched events: report2 calls report in the order delegates were added, with the
     * event name and the extras map, which is null for launch, time and level events.
     */
    public interface ReportDelegate {
        void report(String ev, Map<String, String> map);
    }




    /**
     * Called by getNetCfg just before a changed main config is parsed; it does nothing here.
     */
    public void onDnCfgUpdated() {

    }

    /**
     * Compares each time rule's threshold, in seconds, with the counter its time type selects:
     * total, first-day total (only while the first-launch date is today), this session, or the
     * first-24-hours total. For example a first-day rule with threshold 300 passes at
     * dayTotalOnlineTime 305 only on the first-launch day. The loop thread calls this every 5
     * seconds while resumed.
     */
    public void checkOnlineTimeEvents() {
        Vector<EventElement> timeEvents = eventMap.get(EventElement.EVENT_TYPE_TIME); //取出在线事件列表
        LogUtil.e("TrackUtils_dev", "checkOnlineTimeEvents     timeEvents.size =  " + timeEvents.size());
        if (timeEvents != null && timeEvents.size() > 0) {
            // Each check walks a copy of its slot: parseConfig, on the config's own thread, may
            // clear and refill the slot meanwhile.
            for (EventElement el : new Vector<>(timeEvents)) {
                int times = el.getTimes();
                int timeType = el.getTimeType(); //时间条件 ，是注册时间还是在线时间
                LogUtil.i("TrackUtils_dev", "checkOnlineTimeEvents   times = " + times + "  , timeType = " + timeType);
                LogUtil.i("TrackUtils_dev", "checkOnlineTimeEvents   onLineTime = " + sessionOnlineTime + "  , dayTotalOnlineTime = " + dayTotalOnlineTime + "  , totalOnlineTime24H = " + total24HoursOnlineTime+ "  , totalOnlineTime = " + totalOnlineTime);

                boolean pass = false;
                if (timeType == EventElement.TIME_TYPE_TOTAL) {
                    if (totalOnlineTime >= times) {
                        pass = true; //判断条件1 ，全部在线时间是否达到了配置条件
                    }
                }  else if (timeType == EventElement.TIME_TYPE_DAY_TOTAL) {
                    if (isLaunchToday()) { //判断条件2 当天登录
                        if (dayTotalOnlineTime >= times) {
                            pass = true; //判断条件3 当天在线时长是否达到了配置的时间条件
                        }
                    }
                } else if (timeType == EventElement.TIME_TYPE_START_TOTAL) {
                    if (sessionOnlineTime >= times) {
                        pass = true;
                    }
                } else if (timeType == EventElement.TIME_TYPE_24_HOURS_TOTAL) {
                    // This type uses a strict greater-than, unlike the others, so a threshold of
                    // 600 needs 601 seconds.
                    if (total24HoursOnlineTime > times) {
                        pass = true;
                    }
                }


                // Passing only makes the rule eligible; tryReport decides from the loop mode, the
                // stored count and the rate, so a forever rule that has passed is offered again on
                // every 5-second pass.
                if (pass) { //需要在此处理重复 ，一次性和每天一次 ，随机
                    tryReport(el.getEvent(), el.getLoop(), el.getRate(), null);
                }
            }
        }

        // Pruning after each pass drops once rules already counted and first-day rules after the
        // day changes; when the time slot ends up empty, the loop condition stops the thread.
        removeFinishedEvents();
    }

    /**
     * counts is the stored number of ads of this type seen so far, handed over by handleAdEvent. A
     * rule with times 3 for that type is offered to tryReport on the third impression and on every
     * later one.
     */
    public void checkAdEvents(int type, int counts, Map<String, String> ext) { //对播放次数有要求的广告事件
        LogUtil.i("TrackUtils_dev", "checkADEvent    ");
        Vector<EventElement> ads = eventMap.get(EventElement.EVENT_TYPE_EVENT);
        if (ads != null && ads.size() > 0) {
            for (EventElement el : new Vector<>(ads)) {
                if (type == el.getAdType()) {  //判断广告类型
                    if (counts >= el.getTimes()) { //判断完成次数
                        tryReport(el.getEvent(), el.getLoop(), el.getRate(), ext);
                    }
               }
            }
        }

    }

    /**
     * The prefix picks the level type and the rest of the name is the level, compared
     * case-insensitively with each level rule. For example "sdk_finish_level_12" gives win and
     * level "12", which matches win rules and rules of the finish type for level 12. A name with
     * none of the prefixes leaves the level empty and returns before any rule is checked.
     */
    public void checkLevelEvents(String name) { //对levelType 有要求的关卡事件
        int levelType = 0;
        String  level = "";

        if (name.contains("sdk_finish_level_")) {
            levelType = EventElement.LEVEL_TYPE_WIN;
            level = name.replace("sdk_finish_level_", "");
        } else if (name.contains("sdk_fail_level_")) {
            levelType = EventElement.LEVEL_TYPE_FAIL;
            level = name.replace("sdk_fail_level_", "");
        } else if (name.contains("sdk_start_level_")) {
            levelType = EventElement.LEVEL_TYPE_START;
            level = name.replace("sdk_start_level_", "");
        }

        LogUtil.i("TrackUtils_dev", "checkLevel     s_lv = " + level  + " , level_type = " + levelType);


        if (TextUtils.isEmpty(level))
            return;

        // If the level slot does not exist yet, copying null throws and the catch ends the call
        // without a report; it also swallows anything thrown by a rule's getters or by tryReport.
        try {
            Vector<EventElement> list = eventMap.get(EventElement.EVENT_TYPE_LEVEL);

            for (EventElement el : new Vector<>(list)) {
                // levelType 4 匹配完成或失败
                if ((levelType == el.getLevelType() || el.getLevelType() == EventElement.LEVEL_TYPE_FINISH && (levelType == EventElement.LEVEL_TYPE_WIN || levelType == EventElement.LEVEL_TYPE_FAIL))
                       && level.equalsIgnoreCase(el.getLevel())) {
                    tryReport(el.getEvent(), el.getLoop(), el.getRate(), null);
                }
            }
        }  catch (Throwable exception) {
        }
    }



    //每个事件都要判断以下几个点
    public void tryReport(String event, int loop, int rate, Map<String, String> ext) {
        // Rate is a percentage: for 1 to 99 a random draw in 0 to 100 that lands above the rate
        // blocks the report, so rate 30 lets about 30 percent through, while 0, 100 or any other
        // value skips sampling. The count stored under the event's prefixed key limits the
        // one-shot modes, and it is the same key removeFinishedEvents and the every-value ecpm
        // mode read.
        LogUtil.i("TrackUtils_dev", "checkLoop     event =  " + event);

        boolean can = false;
        String key = "reyun_" + event;
        int reported = MMKVUtils.getInt(key, 0);
        // Forever mode: no count is kept and every match can fire, subject only to the rate.
        if (loop == EventElement.LOOP_FOREVER) {
            can = true;
            if (rate > 0 && rate < 100) {
                double r = Math.random() * 100.0;
                if (r > rate) { //判断试用率
                    can = false;
                }
            }
        } else if (loop == EventElement.LOOP_FIRST_DAY && isLaunchToday()) {
            can = true;
            if (rate > 0 && rate < 100) {
                double r = Math.random() * 100.0;
                if (r > rate) {
                    can = false;
                }
            }
        } else if (loop == EventElement.LOOP_FIRST_DAY_ONCE) {
            if (reported == 0 && isLaunchToday()) { //reported==0 标记一直从未触发过
                can = true;
                if (rate > 0 && rate < 100) {
                    double r = Math.random() * 100.0;
                    if (r > rate) {
                        can = false; //不满足几率为 否，此次不做触发，但是标记支持的任然+1，防止一定要等第二天
                    }
                }
                MMKVUtils.putInt(key, reported + 1);
            }
        } else if (loop == EventElement.LOOP_ONCE) {
            // Once mode ignores the date: the first match raises the count to 1, so later matches
            // find it non-zero and removeFinishedEvents then drops the rule; a lost draw also uses
            // up that single chance.
            if (reported == 0) {
                can = true;
                if (rate > 0 && rate < 100) {
                    double r = Math.random() * 100.0;
                    if (r > rate) {
                        can = false;
                    }
                }
                MMKVUtils.putInt(key, reported + 1);
            }
        } else if (loop == EventElement.LOOP_24_FIRST && isWithin24Hours()) {
            if (reported == 0) {
                can = true;
                if (rate > 0 && rate < 100) {
                    double r = Math.random() * 100.0;
                    if (r > rate) {
                        can = false;
                    }
                }
                MMKVUtils.putInt(key, reported + 1);
            }
        } else if (loop == EventElement.LOOP_24_FOREVER && isWithin24Hours()) {
            can = true;
            if (rate > 0 && rate < 100) {
                double r = Math.random() * 100.0;
                if (r > rate) {
                    can = false;
                }
            }
        }

        // can stays false for an unknown loop value or when a date or window test fails, so
        // nothing is reported.
        if (can) {
            report2(event, ext);
        }
    }

    /**
     * Compares now with the first-launch time init stores. A missing stored time of 0 gives a huge
     * difference and false, and a clock set before that time gives a difference of 0 or less and
     * also false; the window is 86,400,000 ms.
     */
    public boolean isWithin24Hours() {
        long launchAt = MMKVUtils.getLong("reyun_launch_time", 0);
        long diff = System.currentTimeMillis() - launchAt;
        if (diff > 0 && diff <= 1000 * 60 * 60 * 24) {
            return true;
        }
        return false;
    }

    /**
     * Checks every slot init created, including slot 7, which parseConfig can add to but does not
     * clear; applyLaunchCfg uses the result to decide whether to report launch at once.
     */
    public boolean isEventMapEmpty() {
        for (Vector<EventElement> v : eventMap.values()) {
            if (v.size() > 0) {
                return false;
            }
        }
        return true;
    }

    /**
     * Only the "dnwx_ad" id is handled here; other ids are ignored, as is a null map.
     */
    public void event(String eventId, HashMap<String, String> map) {
        if (eventId.equals("dnwx_ad")) {
            if (map == null) {
                return;
            }
            LogUtil.i("TrackUtils_dev", "event     eventId = " + eventId);
            handleAdEvent(map);
        }
    }

    /**
     * Custom rules are checked first, which also counts this name, then level rules see the same
     * name.
     */
    public void trackEvent(String eventName, HashMap<String, String> map) {
        LogUtil.i("TrackUtils_dev", "trackEvent = " + eventName );
        checkCustomerEvents(eventName, map);
        checkLevelEvents(eventName);
    }

    /**
     * Every call is counted under the name before any rule is checked, so calls made before a
     * config arrives still count. The third call with name X gives counts 3 and offers rules whose
     * action is X and whose times is 3 or less. The action matches case-insensitively, but the
     * stored count is keyed by the exact name.
     */
    public void checkCustomerEvents(String eventName, Map<String, String> ext) {
        LogUtil.i("TrackUtils_dev", "checkCustomer     event = " + eventName   );
        String key = "reyun_customer__"  +eventName ;
        int counts = MMKVUtils.getInt(key, 0);
        counts ++;
        MMKVUtils.putInt(key, counts);

        Vector<EventElement> list = eventMap.get(EventElement.EVENT_TYPE_CUSTOMER);

        if (list != null && list.size() > 0) {
            for (EventElement el : new Vector<>(list)) {
                if (el.getAction().equalsIgnoreCase(eventName))  {
                    if (counts >= el.getTimes()) { //判断完成次数
                        tryReport(el.getEvent(), el.getLoop(), el.getRate(), ext);
                    }
                }
            }
        }
    }

    public void onCreate() {
        resumed = true;
    }

    public void onDestroy() {
        running = false;
    }

    /**
     * Closes the current interval so the time up to the pause is added and saved before counting
     * stops.
     */
    public void onPause() {
        updateOnlineTime();
        resumed = false;
    }

    public void onResume() {
        // Moving the interval start to now keeps time spent in the background out of the next
        // update.
        lastResumeTime = Utils.getElapsedRealtime();
        resumed = true;
    }

    /**
     * Each delegate gets the same map object in turn, so a change one delegate makes is seen by
     * the ones after it; with no delegates nothing happens.
     */
    public void report2(String event, Map<String, String> map) {
        LogUtil.d("TrackUtils_dev", " report  event = " + event + "  , map = " + (map != null ? map.toString() : "null"));
        for (ReportDelegate reportDelegate : delegates) {
            reportDelegate.report(event, map);
        }
    }

    /**
     * First-launch date and time are written only when missing, so later inits keep the original
     * values that the first-day and 24-hour tests rely on. The launch decision comes before the
     * main config is loaded.
     */
    public void init() {
        String launchDate = MMKVUtils.getString("launch_date", "");
        if (launchDate.equals("")) {
            String today = getTodayDate();
            MMKVUtils.putString("launch_date", today);
        }

        long launchAt = MMKVUtils.getLong("reyun_launch_time", 0);
        if (launchAt == 0) {
            MMKVUtils.putLong("reyun_launch_time", System.currentTimeMillis());
        }

        sessionOnlineTime = 0;
        totalOnlineTime = MMKVUtils.getLong("reyun_totalOnlineTime", 0);
        dayTotalOnlineTime = MMKVUtils.getLong("reyun_dayTotalOnlineTime", 0);
        total24HoursOnlineTime = MMKVUtils.getLong("reyun_d24HoursTotalOnlineTime", 0);
        // Outside the 24-hour window updateOnlineTime no longer adds to this counter, so after the
        // reset it stays 0.
        if (!isWithin24Hours()) {
            total24HoursOnlineTime = 0;
            MMKVUtils.putLong("reyun_d24HoursTotalOnlineTime", 0);
        }

        // Opening the interval here lets time before the first onResume count too.
        lastResumeTime = Utils.getElapsedRealtime();
        resumed = true;

        // The slots must exist before any parseConfig, which adds an element only to an existing
        // slot.
        for (int i = 1; i <= 7; i++) {
            eventMap.put(i, new Vector<>());
        }

        // Launch is reported directly when ConfigVigame's isBC holds or the activation flag stored
        // by reportLaunch is 1; otherwise the launch config decides.
        if (ConfigVigame.getInstance().isBC() || MMKVUtils.getInt("track_active_flag",0) == 1) { //bc / 已经上报过激活
            reportLaunch();
        } else {
            loadLaunchCfg();
        }

        // When the launch config was applied from storage, this parseConfig replaces those rules
        // in slots 1 to 6 if a main config is stored; a launch config fetched later in the
        // background replaces the main rules in turn.
        loadDnCfg();
        scheduleNetCfg();
    }

    /**
     * A stored launch config is reused, otherwise one is fetched in the background; either way it
     * reaches applyLaunchCfg.
     */
    public void loadLaunchCfg() {
        String val = MMKVUtils.getString("reyun_launch_cfg", "");
        if (!TextUtils.isEmpty(val)) {
            applyLaunchCfg(val);
        } else {
            fetchLaunchCfg();
        }
    }

    /**
     * Only a previously downloaded main config is applied; an empty store leaves the slots as they
     * are until getNetCfg succeeds.
     */
    public void loadDnCfg() {
        String val = MMKVUtils.getString("reyun_dn_cfg", "");
        if (!TextUtils.isEmpty(val)) {
            parseConfig(val);
        }
    }

    /**
     * The main config is fetched at once when the channel flag is stored or Utils.isSubPack holds;
     * otherwise a thread waits for the flag. The listener registered below can trigger more
     * fetches, and getNetCfg only reparses when the data differs from what is stored.
     */
    public void scheduleNetCfg() {
        if (MMKVUtils.getInt("wb_channel_got", 0) == 1 || Utils.isSubPack()) {
            getNetCfg();
        } else {
            new Thread() {
                @Override
                public void run() {
                    super.run();
                    // Polls every 1.5 seconds with no limit; the thread ends only once the flag
                    // reads 1.
                    do {
                        try {
                            Thread.sleep(1500);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    } while (MMKVUtils.getInt("wb_channel_got", 0) != 1);
                    getNetCfg();
                }
            }.start();
        }

        CoreManager.getInstance().addAlwaysChResultListener(new CoreManager.ChannelResultListener() {
            @Override
            public void onResult(String wbch, String sub_ch) {
                LogUtil.i("TrackUtils_dev"," addAlwaysChResultListener  onResult " + " , channel1 = " + wbch);
                // Storing the flag here is what releases the polling thread above, even when the
                // channel is empty or "notMatch".
                MMKVUtils.putInt("wb_channel_got", 1);

                if (!TextUtils.isEmpty(wbch) && !TextUtils.equals(wbch, "notMatch")) {
                    getNetCfg();
                }
            }
        });
    }

    /**
     * If no slot holds a rule after parsing and pruning, launch is reported at once; otherwise
     * reportLaunch is not called here.
     */
    public void applyLaunchCfg(String dn_json_cfg) { //监听网络回来的激活事件信息
        parseConfig(dn_json_cfg);
        if (isEventMapEmpty()) {
            reportLaunch();
        }
    }

    /**
     * The flag is stored before reporting, so later inits take the direct path and skip the launch
     * config.
     */
    public void reportLaunch() {
        MMKVUtils.putInt("track_active_flag", 1);
        report2("launch", null);
    }


    /**
     * Both values are eight-digit yyyyMMdd strings from getTodayDate, so this is true only on the
     * calendar day, in the device time zone, of the first init.
     */
    public boolean isLaunchToday() {
        String launchDate = MMKVUtils.getString("launch_date", "");
        String today = getTodayDate();
        if (launchDate.equals(today)) {
            return true;
        }
        return false;
    }

    /**
     * Adds whole seconds since lastResumeTime to each counter and saves it. Integer division drops
     * the remainder, and since the interval start then moves to now, a 5.8-second interval adds 5
     * and the 0.8 is not carried over; with no open interval (0) nothing changes.
     */
    public void updateOnlineTime() {
        long dur = 0;
        if (lastResumeTime > 0) {
            long ts = Utils.getElapsedRealtime();
            dur = (ts - lastResumeTime) / 1000;  //计算在线时长
            if (dur > 0) {
                sessionOnlineTime += dur;

                totalOnlineTime += dur;
                MMKVUtils.putLong("reyun_totalOnlineTime", totalOnlineTime);
                if (isLaunchToday()) {
                    dayTotalOnlineTime += dur;
                    MMKVUtils.putLong("reyun_dayTotalOnlineTime", dayTotalOnlineTime);
                }
                // The 24-hour counter only grows while inside the window that isWithin24Hours
                // checks.
                if (isWithin24Hours()) {
                    total24HoursOnlineTime += dur;
                    MMKVUtils.putLong("reyun_d24HoursTotalOnlineTime", total24HoursOnlineTime);
                }
            }
            lastResumeTime = Utils.getElapsedRealtime();
        }
    }

    /**
     * The thread wakes every 5 seconds; while resumed it updates online time and checks time
     * rules. It exits when onDestroy clears running or the time slot is missing or empty, then
     * clears loopRunning so the next parseConfig with time rules can start a new one.
     */
    public void startOnlineTimeLoop() {
        if (loopRunning) {
            return;
        }

        loopRunning = true;

        new Thread() {
            public void run() {
                while (running && eventMap.get(EventElement.EVENT_TYPE_TIME) != null && eventMap.get(EventElement.EVENT_TYPE_TIME).size() > 0) {
                    if (resumed) {
                        updateOnlineTime(); //每5秒更新一次在线时长
                        checkOnlineTimeEvents(); //检测当前在线时长是否满足某个事件的发生时间
                    }
                    try {
                        Thread.sleep(5000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                loopRunning = false;
            }
        }.start();
    }

    /**
     * Under the eventMap lock, removes from slots 1 to 6 rules that tryReport would no longer
     * fire: first-day-once rules already counted or past the first day, once rules already
     * counted, and first-day rules or day-total time rules after the first day. A once rule with
     * stored count 1 goes; forever and 24-hour rules stay.
     */
    public void removeFinishedEvents() {
        synchronized (eventMap) {
            for (int i = 1; i <= 6; i++) {  //遍历eventMap
                Vector<EventElement> events = eventMap.get(i);
                if (events != null && events.size() != 0) {
                    Iterator<EventElement> it = events.iterator();
                    while(true) {
                        while(it.hasNext()) {
                            EventElement el = it.next();
                            int reported = MMKVUtils.getInt("reyun_" + el.getEvent(), 0);
                            // The outer test keeps a rule unless it is a spent first-day-once or
                            // once rule; kept rules then go through the day test below.
                            if ((el.getLoop() != EventElement.LOOP_FIRST_DAY_ONCE || reported <= 0 && isLaunchToday()) && (el.getLoop() != EventElement.LOOP_ONCE || reported <= 0)) {
                                 if (el.getLoop() == EventElement.LOOP_FIRST_DAY && !isLaunchToday() || el.getTimeType() == EventElement.TIME_TYPE_DAY_TOTAL && !isLaunchToday()) {
                                    it.remove();
                                }
                            } else {
                                it.remove();
                            }
                        }
                        break;
                    }
                }
            }
        }
    }

    /**
     * With no network (state 0) the fetch is skipped and launch is reported. The query carries
     * appid, pid and sub channel as Base64 of a JSON object. Up to 3 tries, retrying only on
     * non-200: a 200 with a non-empty data array stores and applies it, a 200 without data reports
     * launch, and an unparsable 200 body or three failures also end in reportLaunch. For example
     * 500 then 200 with data stores the array on the second try.
     */
    public void fetchLaunchCfg() {
        new Thread() {
            @Override
            public void run() {
                LogUtil.i("TrackUtils_dev"," getLaunchCfg  run  " + Utils.get_net_state());
                if (Utils.get_net_state() != 0){
                    String jsonUrl = "";
                    JSONObject jsonObject = new JSONObject();
                    try {
                        jsonObject.put("appid", Utils.get_appid());
                        jsonObject.put("pid", Utils.get_prjid());
                        jsonObject.put("cha", Utils.getSubChannel());

                        String base =Base64Util.encode(jsonObject.toString());
                        jsonUrl = "https://cfg.tracking.example/v1/reyunLaunch?value=" + base;
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // jsonUrl stays empty only if building the JSON threw, and then launch is
                    // reported.
                    if(!TextUtils.isEmpty(jsonUrl)){
                        int times = 3;
                        while(times > 0) {
                            LogUtil.i("TrackUtils_dev"," getLaunchCfg  times  " + times);
                            times--;
                            HttpResponse response = new HttpClient().get(jsonUrl);
                            if (response.getCode() == 200) {
                                try {
                                    LogUtil.i("TrackUtils_dev"," body  = " + response.getBody());

                                    JSONObject json = new JSONObject(response.getBody());
                                    if (json.has("data")) {
                                        JSONArray arr = json.getJSONArray("data");
                                        if (arr.length() > 0) {
                                            MMKVUtils.putString("reyun_launch_cfg", arr.toString());
                                            applyLaunchCfg(arr.toString());
                                            return;
                                        }
                                    }
                                    reportLaunch();
                                    return;
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                break;
                            }
                        }
                    }
                }
                reportLaunch();
            }
        }.start();
    }

    /**
     * Same retry pattern as fetchLaunchCfg, adding buy id and buy action to the query. On failure
     * nothing is stored and the current rules stay. With no network it waits 30 seconds in this
     * thread and calls itself, which starts a fresh thread.
     */
    public void getNetCfg() {
        new Thread() {
            @Override
            public void run() {
                LogUtil.i("TrackUtils_dev"," initCfg  run  " + Utils.get_net_state());
                if (Utils.get_net_state() != 0){
                    String jsonUrl = "";
                    JSONObject jsonObject = new JSONObject();
                    try {
                        jsonObject.put("appid", Utils.get_appid());
                        jsonObject.put("pid", Utils.get_prjid());
                        jsonObject.put("cha", Utils.getSubChannel());
                        jsonObject.put("buy_id", Utils.getBuyID());
                        jsonObject.put("buy_act", Utils.getBuyAct());

                        LogUtil.i("TrackUtils_dev"," jobj  toString  : " + jsonObject.toString());

                        String base = Base64Util.encode(jsonObject.toString());
                        jsonUrl = "https://cfg.tracking.example/v3/reyunCfg?value=" + base;
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    if(!TextUtils.isEmpty(jsonUrl)){
                    int times = 3;
                    while(times > 0) {
                        times--;
                        HttpResponse response = new HttpClient().get(jsonUrl);
                        if (response.getCode() == 200) {
                            try {
                                LogUtil.i("TrackUtils_dev"," body  = " + response.getBody());

                                JSONObject json = new JSONObject(response.getBody());

                                if (json.has("data")) {
                                    JSONArray arr = json.getJSONArray("data");
                                    if (arr.length() > 0) {
                                        // An array identical to the stored string leaves the rules
                                        // in place, so the hook and parseConfig only run on a
                                        // change.
                                        if (!arr.toString().equals(MMKVUtils.getString("reyun_dn_cfg", ""))) {
                                            MMKVUtils.putString("reyun_dn_cfg", arr.toString());
                                            onDnCfgUpdated();
                                            parseConfig(arr.toString());
                                        }
                                        return;
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            break;
                        }
                    }
                    }
                }
                else {
                    try {
                        Thread.sleep(30*1000);
                        getNetCfg();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }.start();
    }

    /**
     * Lowercases ad_type and maps it by substring in a fixed order, first match wins:
     * "rewardvideo" becomes video, while "minivideo" skips video and becomes icon. An unknown type
     * is logged and returns before anything is counted.
     */
    public void handleAdEvent(Map<String, String> ext) {

        if(null == ext){
            return;
        }
        String s_type = ext.get("ad_type");

        assert s_type != null;

        s_type = s_type.toLowerCase();


        int type = -1;
        if (s_type.contains("plaque")) {
            type = EventElement.AD_TYPE_PLAQUE;
        } else if (s_type.contains("splash")) {
            type = EventElement.AD_TYPE_SPLASH;
        } else if (s_type.contains("banner")) {
            type = EventElement.AD_TYPE_BANNER;
        } else if (s_type.contains("video") && !s_type.contains("minivideo")) {
            type = EventElement.AD_TYPE_VIDEO;
        } else if (s_type.contains("msg") || s_type.contains("yuans")) {
            type = EventElement.AD_TYPE_MSG;
        } else if (s_type.contains("icon") || s_type.contains("minivideo")) {
            type = EventElement.AD_TYPE_ICON;
        }
        if (type == -1) {
            LogUtil.e("TrackUtils_dev", "adType is error ,type is " + s_type);
            return;
        }

        LogUtil.i("TrackUtils_dev", "checkAD   ");
        // The per-type count is raised before the checks, so the first ad of a type reaches them
        // as 1.
        String key = "reyun_wb_ad_type_" + type;
        int counts = MMKVUtils.getInt(key, 0);
        counts ++;
        MMKVUtils.putInt(key, counts);


        checkArpuEvents(ext);
        checkAdEvents(type, counts, ext);
        checkEcpmEvents(type, counts, ext);
    }

    /**
     * For each ecpm rule of this ad type, the ecpm is read as an integer; a missing key skips the
     * rule and a non-integer value is caught silently. The event's total ad count is raised before
     * the mode is checked, and the modes that need it compare it with checkTimes.
     */
    public void checkEcpmEvents(int type, int counts, Map<String, String> ext) {
        LogUtil.i("TrackUtils_dev", "checkEcpm      ");

        Vector<EventElement> list = eventMap.get(EventElement.EVENT_TYPE_ECPM);

        if (list != null && list.size() > 0) {
            for (EventElement el : new Vector<>(list)) {
                if (type == el.getAdType()) { //判断广告类型
                    if (ext.containsKey("ecpm")) { //获得 ecpm
                        try {
                            int ecpm = Integer.parseInt(ext.get("ecpm"));
                            //update ecpm
                            int totalCounts = MMKVUtils.getInt("reyun_" + el.getEvent() + "_counts", 0);
                            totalCounts++;
                            MMKVUtils.putInt("reyun_" + el.getEvent() + "_counts", totalCounts);

                            //判断 ecpm
                            if (el.getEcpmType() == EventElement.ECPM_TYPE_ANY_TIMES) {
                                if (ecpm >= el.getEcpmValue()) { //获取到的广告 ecpm >= 配置ecpm
                                    //update any counts
                                    int any_counts = MMKVUtils.getInt("reyun_" + el.getEvent() + "_any_counts", 0);
                                    any_counts++;
                                    MMKVUtils.putInt("reyun_" + el.getEvent() + "_any_counts", any_counts);
                                    if (any_counts >= el.getTimes()) { //判断一直次数
                                        tryReport(el.getEvent(), el.getLoop(), el.getRate(), ext); //广告超过ecpm 执行事件
                                    }
                                }
                            } else if (el.getEcpmType() == EventElement.ECPM_TYPE_EVERY_VALUE) {
                                if (ecpm >= el.getEcpmValue()) {
                                    int any_counts = MMKVUtils.getInt("reyun_" + el.getEvent() + "_ecpm_counts", 0);
                                    if (any_counts >= 0) {
                                        any_counts++;
                                        MMKVUtils.putInt("reyun_" + el.getEvent() + "_ecpm_counts", any_counts);
                                        if (any_counts >= el.getTimes()) {
                                            tryReport(el.getEvent(), el.getLoop(), el.getRate(), ext);
                                        }
                                    }
                                } else { //低于配置的ecpm
                                    MMKVUtils.putInt("reyun_" + el.getEvent() + "_ecpm_counts", -1);
                                    MMKVUtils.putInt("reyun_" + el.getEvent(), 1); //设置为上报过
                                }
                            } else if (el.getEcpmType() == EventElement.ECPM_TYPE_COUNTS_EVERY_VALUE) {
                                int any_counts = MMKVUtils.getInt("reyun_" + el.getEvent() + "_ecpm_counts", 0);
                                if (ecpm >= el.getEcpmValue()) {
                                    if (any_counts >= 0) {
                                        any_counts++;
                                        MMKVUtils.putInt("reyun_" + el.getEvent() + "_ecpm_counts", any_counts);
                                        LogUtil.i("TrackUtils_dev", "checkEcpm     any_counts = " + any_counts + " ,times " +el.getTimes());
                                        if (any_counts >= el.getTimes()) {
                                            if (totalCounts >= el.getCheckTimes()) {
                                                tryReport(el.getEvent(), el.getLoop(), el.getRate(), ext);
                                            }
                                        }
                                    }
                                } else if (any_counts >= el.getTimes()) {
                                    if (totalCounts >= el.getCheckTimes()) {
                                        tryReport(el.getEvent(), el.getLoop(), el.getRate(), ext);
                                    }
                                } else { //未达到次数前低于配置的ecpm
                                    MMKVUtils.putInt("reyun_" + el.getEvent() + "_ecpm_counts", -1);
                                }
                            } else if (el.getEcpmType() == EventElement.ECPM_TYPE_COUNTS_ANY_TIMES) {
                                if (ecpm >= el.getEcpmValue()) {
                                    //update any counts
                                    int any_counts = MMKVUtils.getInt("reyun_" + el.getEvent() + "_any_counts", 0);
                                    any_counts++;
                                    MMKVUtils.putInt("reyun_" + el.getEvent() + "_any_counts", any_counts);
                                    if (any_counts >= el.getTimes()) { //判断一直次数
                                        if (totalCounts >= el.getCheckTimes()) {
                                            tryReport(el.getEvent(), el.getLoop(), el.getRate(), ext);
                                        }
                                    }
                                }
                            } else if (el.getEcpmType() == EventElement.ECPM_TYPE_COUNTS_AVGRAGE_VALUE) {
                                int totalEcpm = MMKVUtils.getInt("reyun_" + el.getEvent() + "_ecpm", 0);
                                if (totalCounts <= el.getTimes()) {
                                    totalEcpm += ecpm;
                                    LogUtil.i("TrackUtils_dev", "checkECPM   _COUNTS_AVGRAGE  totalEcpm = " + totalEcpm + " totalCounts = " + totalCounts + " times = " + el.getTimes());
                                    MMKVUtils.putInt("reyun_" + el.getEvent() + "_ecpm", totalEcpm);
                                }
                                if (totalCounts >= el.getCheckTimes()) {
                                    if (totalEcpm * 1.0f / el.getTimes() >= el.getEcpmValue()) {
                                        tryReport(el.getEvent(), el.getLoop(), el.getRate(), ext);
                                    }
                                }
                            } else if (el.getEcpmType() == EventElement.ECPM_TYPE_COUNTS_TOTAL_VALUE) {
                                int totalEcpm = MMKVUtils.getInt("reyun_" + el.getEvent() + "_ecpm", 0);
                                totalEcpm += ecpm;
                                MMKVUtils.putInt("reyun_" + el.getEvent() + "_ecpm", totalEcpm);
                                if (totalCounts >= el.getCheckTimes()) {
                                    if (totalEcpm >= el.getEcpmValue()) {
                                        tryReport(el.getEvent(), el.getLoop(), el.getRate(), ext);
                                    }
                                }
                            } else if (el.getEcpmType() == EventElement.ECPM_TYPE_AVGRAGE_VALUE) {
                                LogUtil.i("TrackUtils_dev", "checkEcpm     totalCounts = " + totalCounts + " ,getTimes = " + el.getTimes());
                                if (totalCounts <= el.getTimes()) {
                                    int totalEcpm = MMKVUtils.getInt("reyun_" + el.getEvent() + "_ecpm", 0);
                                    totalEcpm += ecpm;
                                    LogUtil.i("TrackUtils_dev", "checkEcpm   AVGRAGE   totalEcpm = " + totalEcpm +" totalCounts = "+ totalCounts + " times = " + el.getTimes() + " ,getEcpmValue = " + el.getEcpmValue());
                                    MMKVUtils.putInt("reyun_" + el.getEvent() + "_ecpm", totalEcpm);
                                    if (totalEcpm * 1.0f / el.getTimes() >= el.getEcpmValue()) {
                                        tryReport(el.getEvent(), el.getLoop(), el.getRate(), ext);
                                    }
                                }
                            } else if (el.getEcpmType() == EventElement.ECPM_TYPE_TOTAL_VALUE) { //累计填充ecpm超过 1datalevel 触发 , 此时不关心填充次数
                                // For example value 60 with ecpms 30 then 40 gives 70 and fires on
                                // the second ad; the sum keeps growing, so every later ad is
                                // offered too.
                                int any_ecpm = MMKVUtils.getInt("reyun_" + el.getEvent() + "_ecpm", 0);
                                any_ecpm += ecpm;
                                MMKVUtils.putInt("reyun_" + el.getEvent() + "_ecpm", any_ecpm);
                                if (any_ecpm >= el.getEcpmValue()) {
                                    tryReport(el.getEvent(), el.getLoop(), el.getRate(), ext);
                                }
                            }
                        } catch (Exception e) {

                        }
                    }
                }
            }
        }
    }

    /**
     * Adds each ecpm, of any ad type, to one stored running total and offers every arpu rule whose
     * value it has reached. A non-integer ecpm throws here, which ends handleAdEvent before the
     * ad-count and ecpm checks.
     */
    public void checkArpuEvents(Map<String, String> map) {
        if (map != null && map.containsKey("ecpm")) {
            LogUtil.i("TrackUtils_dev", "checkArpu ");
            int ecpm = Integer.parseInt(map.get("ecpm"));
            int totalArpu = MMKVUtils.getInt("reyun_total_arpu", 0);
            totalArpu += ecpm;
            MMKVUtils.putInt("reyun_total_arpu", totalArpu);
            Vector<EventElement> list = eventMap.get(EventElement.EVENT_TYPE_ARPU);
            if (list != null && list.size() > 0) {
                for (EventElement el : new Vector<>(list)) {
                    if (totalArpu >= el.getEcpmValue()) {
                        tryReport(el.getEvent(), el.getLoop(), el.getRate(), map);
                    }
                }
            }
        }
    }

    /*
    * json 格式解析
    * */
    public void parseConfig(String config) {
        // Empties slots 1 to 6 under the eventMap lock and refills them from a JSON array, each
        // element parsed by EventElement into its type slot. The lists are cleared before parsing,
        // so on a JSON error the rules added before it stay and the rest are lost. Afterwards
        // finished rules are pruned and the online-time loop is started if time rules remain.
        if (TextUtils.isEmpty(config)) {
            return;
        }
        synchronized (eventMap) {
            try {
                for (int i = 1; i <= 6; i++) {
                    Vector<EventElement> list = eventMap.get(i);
                    if (list != null && list.size() != 0) list.clear();
                }

                JSONArray jsonArray = new JSONArray(config);
                if (jsonArray.length() > 0) {
                    LogUtil.i("TrackUtils_dev", "parseCfg     jsonArray = " + jsonArray.length());
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject item = (JSONObject) jsonArray.get(i);
                        if (item != null) {
                            EventElement el = new EventElement();
                            el.parse(item);
                            if (eventMap.containsKey(el.getEventType())) eventMap.get(el.getEventType()).add(el);  //将需要检测的 eventMap 存入
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        removeFinishedEvents();
        // startOnlineTimeLoop returns at once if a loop thread is still alive, so a refill reuses
        // it.
        if (eventMap.size() > 0 && eventMap.get(EventElement.EVENT_TYPE_TIME) != null && eventMap.get(EventElement.EVENT_TYPE_TIME).size() > 0) {
            startOnlineTimeLoop();
        }
    }

    /**
     * A new formatter per call, since SimpleDateFormat is not thread-safe and this is called from
     * the loop and fetch threads; it uses the default time zone.
     */
    public final String getTodayDate() {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd", Locale.CHINA);
        Date date = new Date(System.currentTimeMillis());
        return dateFormat.format(date);
    }
}
