/*
 * Static entry points that forward level, player-level, payment, item, coin, sign-in, event,
 * first-launch and page calls to the TJManager singleton, which they fetch on every call. Methods
 * that need a Context take it from CoreManager when the call runs, not from the caller.
 * Initialization, activity hooks, setOpenGLContext and limitedEvent have no wrapper here, so those
 * must be called on TJManager directly.
 */
package com.brilavan.tj;

import com.brilavan.core.kinetic.api.CoreManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

/**
 * 统计监控管理的静态包装类
 */
public final class TJManagerNative {

    // 关卡事件相关
    public static void startLevel(String levelId) {
        // Through TJManager this also reports "sdk_start_level_<levelId>" to tracking, as
        // failLevel, finishLevel and setPlayerLevel do.
        TJManager.getInstance().startLevel(levelId);
    }

    public static void failLevel(String levelId, String failReason) {
        TJManager.getInstance().failLevel(levelId, failReason);
    }

    public static void finishLevel(String levelId, String finishResult) {
        TJManager.getInstance().finishLevel(levelId, finishResult);
    }

    // 玩家等级事件
    public static void setPlayerLevel(int level) {
        TJManager.getInstance().setPlayerLevel(level);
    }

    // 支付事件
    public static void pay(double cash, double coin, int source) {
        TJManager.getInstance().pay(cash, coin, source);
    }

    public static void pay(double money, String item, int amount, double price, int source) {
        TJManager.getInstance().pay(money, item, amount, price, source);
    }

    // 购买事件
    public static void buy(String item, int amount, double price) {
        TJManager.getInstance().buy(item, amount, price);
    }

    //使用事件
    public static void use(String item, int amount, double price) {
        TJManager.getInstance().use(item, amount, price);
    }

    //金币奖励事件
    public static void bonus(double coin, int source) {
        TJManager.getInstance().bonus(coin, source);
    }

    //物品奖励事件
    public static void bonus(String item, int amount, double price, int source) {
        TJManager.getInstance().bonus(item, amount, price, source);
    }

    //用户登录事件
    public static void profileSignIn(String userId) {
        TJManager.getInstance().profileSignIn(userId);
    }

    public static void profileSignIn(String provider, String userId) {
        TJManager.getInstance().profileSignIn(provider, userId);
    }

    //用户退出事件
    public static void profileSignOff() {
        TJManager.getInstance().profileSignOff();
    }

    // 指标分析事件
    public static void event(String eventId) {
        // The context is whatever CoreManager holds when the call runs; TJManager passes it on to
        // the agents only.
        TJManager.getInstance().event(CoreManager.getInstance().getContext(), eventId);
    }

    public static void event(String eventId, String label) {
        TJManager.getInstance().event(CoreManager.getInstance().getContext(), eventId, label);
    }

    public static void event(String eventId, HashMap<String, String> attributes) {
        TJManager.getInstance().event(CoreManager.getInstance().getContext(), eventId, attributes);
    }

    public static void eventValue(String eventId, HashMap<String, String> attributes, int value) {
        TJManager.getInstance().eventValue(CoreManager.getInstance().getContext(), eventId, attributes, value);
    }

    // 设置第一次启动事件监听
    public static void setFirstLaunchEvent(HashMap<String, String> eventList) {
        // Only the map's keys are used as event ids and the values are dropped; the list follows
        // HashMap iteration order, so {"a": "x", "b": "y"} may give [b, a]. A null map throws
        // NullPointerException here.
        Set<String> keySet = eventList.keySet();
        List<String> keyList = new ArrayList<String>();
        keyList.addAll(keySet);
        TJManager.getInstance().setFirstLaunchEvent(CoreManager.getInstance().getContext(), keyList);
    }

    public static void onPageStart(String pageName) {
        // Agents that keep the empty default onPageStart ignore this.
        TJManager.getInstance().onPageStart(pageName);
    }

    public static void onPageEnd(String pageName) {
        TJManager.getInstance().onPageEnd(pageName);
    }
}
