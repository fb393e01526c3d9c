/*
 * Declares the calls every statistics agent must answer: app startup, SDK init, levels, payments,
 * items, coins, sign-in, custom events and activity lifecycle hooks. TJManager finds subclasses by
 * class name in asset XML files, builds each one through its no-argument constructor and forwards
 * each call to every agent in load order. Only setFirstLaunchEvent, onPageStart and onPageEnd have
 * bodies, and they are empty, so an agent may leave them alone. TJManager ignores the boolean that
 * init returns.
 */
package com.brilavan.tj;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;

import java.util.HashMap;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

/**
 * 统计监控基类
 */
public abstract class BaseTJAgent {

    /**
     * Application的启动函数
     */
    public abstract void applicationAttachBaseContext(Application app);

    /**
     * When agents are loaded through TJManager.applicationAttachBaseContext, they receive that
     * call before this one.
     */
    public abstract void applicationOnCreate(Application app);

    /**
     * 统计SDK初始化函数
     */
    public abstract boolean init(Context ctx);

    public abstract void setDebugMode(boolean enable);

    /**
     * 记录和统计游戏主要关卡/阶段
     */
    public abstract void startLevel(String levelId);

    /**
     * TJManager calls this on each agent in turn and only then reports its own track event, so an
     * exception thrown here skips the later agents and that event.
     */
    public abstract void failLevel(String levelId, String failReason);

    public abstract void finishLevel(String levelId, String finishResult);

    /**
     * 记录和统计玩家等级
     */
    public abstract void setPlayerLevel(int level);

    /**
     * 记录和统计用户支付
     */
    public abstract void pay(double cash, double coin, int source);

    public abstract void pay(double money, String item, int amount, double price, int source);

    /**
     * 记录和统计使用虚拟币所购买的物品
     */
    public abstract void buy(String item, int amount, double price);

    public abstract void use(String item, int amount, double price);

    /**
     * 记录和统计获得虚拟币
     */
    public abstract void bonus(double coin, int source);

    public abstract void bonus(String item, int amount, double price, int source);

    /**
     * 记录和统计用户登录和登出
     */
    public abstract void profileSignIn(String userId);

    public abstract void profileSignIn(String provider, String userId);

    public abstract void profileSignOff();

    /**
     * 记录和统计自定义事件
     */
    public abstract void event(Context ctx, String eventId);

    public abstract void event(Context ctx, String eventId, String label);

    /**
     * TJManager.limitedEvent also arrives here, with wifissid, musicVolume, eleStatus and
     * eleNumber added to the map.
     */
    public abstract void event(Context ctx, String eventId, HashMap<String, String> attributes);

    /**
     * Unlike the event overloads, TJManager forwards this to agents only and reports no track
     * event.
     */
    public abstract void eventValue(Context ctx, String eventId, HashMap<String, String> attributes, int value);

    /**
     * 统计第一次启动事件
     *
     * @param eventIdList 需要统计的事件Id数组
     */
    public void setFirstLaunchEvent(Context ctx, List<String> eventIdList) {

    }

    /**
     * 页面调节
     */
    public void onPageStart(String pageName) {

    }

    /**
     * Empty like onPageStart; TJManager forwards page names to every agent whether or not it
     * overrides these.
     */
    public void onPageEnd(String pageName) {

    }

    /**
     * 设置OpenGL的绘制上下文
     */
    public abstract void setOpenGLContext(GL10 gl);


    /*Activity联动函数*/

    public abstract void onCreate(Activity act);

    public abstract void onResume(Activity act);

    public abstract void onPause(Activity act);

    public abstract void onDestroy(Activity act);

    public abstract void onActivityResult(Activity act, int requestCode, int resultCode, Intent data);
}
