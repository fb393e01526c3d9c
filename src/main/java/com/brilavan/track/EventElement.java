/*
 * Holds one tracking rule read from JSON: the event name plus its type, ad type, eCPM threshold
 * and mode, counters, loop policy, and time and level settings. The int constants are the codes
 * that these fields take. parse fills every field and accepts the rule only when an event name is
 * present, and the getters return the public fields unchanged.
 */
package com.brilavan.track;

import android.text.TextUtils;

import com.brilavan.core.common.utils.JSONUtils;

import org.json.JSONObject;

public class EventElement {
    /**
     * Codes for ecpmType. Each COUNTS variant is its base code plus 10; for example,
     * ECPM_TYPE_TOTAL_VALUE is 4 and ECPM_TYPE_COUNTS_TOTAL_VALUE is 14.
     */
    public final static int ECPM_TYPE_EVERY_VALUE = 1;
    public final static int ECPM_TYPE_ANY_TIMES = 2;
    public final static int ECPM_TYPE_AVGRAGE_VALUE = 3;
    public final static int ECPM_TYPE_TOTAL_VALUE = 4;
    public final static int ECPM_TYPE_COUNTS_EVERY_VALUE = 11;
    public final static int ECPM_TYPE_COUNTS_ANY_TIMES = 12;
    public final static int ECPM_TYPE_COUNTS_AVGRAGE_VALUE = 13;
    public final static int ECPM_TYPE_COUNTS_TOTAL_VALUE = 14;
    /**
     * Codes stored in timeType.
     */
    public final static int TIME_TYPE_TOTAL = 1;
    public final static int TIME_TYPE_DAY_TOTAL = 2;
    public final static int TIME_TYPE_START_TOTAL = 3;
    public final static int TIME_TYPE_24_HOURS_TOTAL = 4;
    /**
     * Codes stored in eventType.
     */
    public final static int EVENT_TYPE_TIME = 1; //时间打点,直接trackEvent
    public final static int EVENT_TYPE_ECPM = 2; //ECPM,返回值比较
    public final static int EVENT_TYPE_EVENT = 3; //自定义事件比较
    public final static int EVENT_TYPE_CUSTOMER = 4; //自定义处理,传入param
    public final static int EVENT_TYPE_LEVEL = 5; //关卡计数
    public final static int EVENT_TYPE_ARPU = 6;

    /**
     * Codes stored in levelType, used together with the level name.
     */
    public final static int LEVEL_TYPE_START = 1; //start level
    public final static int LEVEL_TYPE_WIN = 2;  //win level
    public final static int LEVEL_TYPE_FAIL = 3;  //fail level
    public final static int LEVEL_TYPE_FINISH = 4;  //finish level

    /**
     * Codes stored in loop.
     */
    public final static int LOOP_FIRST_DAY_ONCE = 1;  //第一帧触发,但是一天只触发一次
    public final static int LOOP_ONCE = 2;  //只触发一次
    public final static int LOOP_FIRST_DAY = 3; //只有第一帧有效,第一天之外
    public final static int LOOP_FOREVER = 4;  //永远触发
    public final static int LOOP_24_FIRST = 5;  //首日24h有效,第二天永远
    public final static int LOOP_24_FOREVER = 6;  //24无效,永远有效

    /**
     * Codes stored in adType, one for each ad format.
     */
    public final static int AD_TYPE_VIDEO = 1;
    public final static int AD_TYPE_PLAQUE = 2;
    public final static int AD_TYPE_SPLASH = 3;
    public final static int AD_TYPE_BANNER = 4;
    public final static int AD_TYPE_MSG = 5;
    public final static int AD_TYPE_ICON = 6;

    /**
     * Name of the event to report; an empty value makes parse return false.
     */
    public String event;
    public int eventType;
    public int ecpmType;
    public int ecpmValue;
    public int times;
    public int rate; //event的比率
    public int loop;
    public int adType;
    public int timeType;
    public int levelType;
    public int checkTimes;
    public String level;
    public String action;


    public boolean parse(JSONObject json) {
        // Each key is read with 0 or an empty string passed as the default argument. Every field
        // is overwritten before the check, so a rejected rule still leaves this object changed.
        event = JSONUtils.getJSonValue(json, "event", "");
        eventType = JSONUtils.getJSonValue(json, "eventType", 0);
        times = JSONUtils.getJSonValue(json, "times", 0);
        loop = JSONUtils.getJSonValue(json, "loop", 0);
        rate = JSONUtils.getJSonValue(json, "rate", 0);
        adType = JSONUtils.getJSonValue(json, "adType", 0);
        ecpmValue = JSONUtils.getJSonValue(json, "ecpmValue", 0);
        ecpmType = JSONUtils.getJSonValue(json, "ecpmType", 0);
        action = JSONUtils.getJSonValue(json, "action", "");
        timeType = JSONUtils.getJSonValue(json, "timeType", 0);
        checkTimes = JSONUtils.getJSonValue(json, "checkTimes", 0);
        levelType = JSONUtils.getJSonValue(json, "levelType", 0);
        level = JSONUtils.getJSonValue(json, "level", "");
        // Validity depends only on the event name: a non-empty name returns true whatever the
        // other fields hold, and an empty one returns false.
        if (!TextUtils.isEmpty(event)) {
            return true;
        }
        return false;
    }


    public int getEcpmType() {
        return ecpmType;
    }

    public int getEcpmValue() {
        return ecpmValue;
    }

    public int getTimes() {
        return times;
    }

    public String getEvent() {
        return event;
    }

    public int getRate() {
        return rate;
    }

    public int getLoop() {
        return loop;
    }

    public int getAdType() {
        return adType;
    }

    public int getEventType() {
        return eventType;
    }

    public String getAction() {
        return action;
    }

    public int getTimeType() {
        return timeType;
    }

    public int getCheckTimes() {
        return checkTimes;
    }

    public String getLevel() {
        return level;
    }

    public int getLevelType() {
        return levelType;
    }
}
