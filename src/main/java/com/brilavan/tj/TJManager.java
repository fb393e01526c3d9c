/*
 * Singleton that gathers statistics agents and fans each call out to them.
 * applicationAttachBaseContext must come first: it reads agent class names from XML files under
 * the wbTJFiles assets folder, loads and instantiates each BaseTJAgent subclass by reflection and
 * appends it to the shared agents list. Every other method then loops over that list in load
 * order. Level, player-level and the event overloads without a value also send an event to
 * TrackManager, after a one-time reflective check that it exposes trackEvent. Payment, item,
 * sign-in, page and activity calls go to agents only.
 */
package com.brilavan.tj;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.brilavan.core.common.pattern.SingletonParent;
import com.brilavan.core.kinetic.common.param.Utils;
import com.brilavan.track.TrackManager;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Element;
import org.xml.sax.SAXException;

/**
 * 管理统计
 */
public class TJManager extends SingletonParent {
    /**
     * List order is load order, and every forwarding loop follows it; loadAgent appends and
     * nothing here removes entries.
     */
    public final List<BaseTJAgent> agents = new ArrayList<BaseTJAgent>();

    /**
     * Set before any agent's init runs, so an agent that throws is not retried and agents loaded
     * afterwards never receive init.
     */
    public boolean initialized = false;

    public static TJManager getInstance() {
        return (TJManager) SingletonParent.getInstance(TJManager.class);
    }

    /**
     * 从assets/wbTJFiles下的xml文件读取统计代理类名并加载
     */
    public final void loadAgents(Context ctx) {
        // Names are de-duplicated here, so two XML files naming the same class yield one agent.
        List<String> agentNames = new ArrayList<String>();
        // Read and parse errors are caught outside the loop, so one bad file ends the scan: for
        // a.xml, b.xml (malformed) and c.xml, only the name from a.xml is found. Names gathered
        // before the failure are still loaded below.
        try {
            String[] files = ctx.getAssets().list("wbTJFiles");
            if (files != null && files.length > 0) {
                for (String file : files) {
                    if (file.endsWith(".xml")) {
                        Element xml;
                        // The stream closes before the element is read; the parsed DOM stays
                        // usable after that.
                        try (InputStream is = ctx.getAssets().open("wbTJFiles/" + file)) {
                            xml = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(is)
                                    .getDocumentElement();
                        }
                        if (xml != null) {
                            // getElementsByTagName searches the whole tree, so the first agentname
                            // at any depth wins; a file without one gets null from item(0) and is
                            // skipped.
                            Element name = (Element) xml.getElementsByTagName("agentname").item(0);
                            if (name != null && !agentNames.contains(name.getTextContent())) {
                                agentNames.add(name.getTextContent());
                            }
                        }
                    }
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        } catch (SAXException e) {
            e.printStackTrace();
        }
        for (String agentName : agentNames) {
            loadAgent(agentName, ctx);
        }
    }

    public final void loadAgent(String agentName, Context ctx) {
        if (agentName == null) {
            return;
        }
        ClassLoader loader = this.getClass().getClassLoader();
        try {
            // Load and instantiation failures are logged, and a bad name just leaves no agent.
            Class<?> agentCls = loader.loadClass(agentName);
            // Classes that are not BaseTJAgent subclasses are dropped without a log; newInstance
            // needs an accessible no-argument constructor.
            if (BaseTJAgent.class.isAssignableFrom(agentCls)) {
                BaseTJAgent agent = (BaseTJAgent) agentCls.newInstance();
                agents.add(agent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Application的启动函数
     */
    public void applicationAttachBaseContext(Application app, Context ctx) {
        // Agents are loaded here before forwarding, which is why this call must precede every
        // other forwarding method.
        loadAgents(app);
        for (BaseTJAgent agent : agents) {
            agent.applicationAttachBaseContext(app);
        }
    }

    public void applicationOnCreate(Application app) {
        for (BaseTJAgent agent : agents) {
            agent.applicationOnCreate(app);
        }
    }

    /**
     * 统计SDK初始化函数
     */
    public void init(Context ctx) {
        if (!initialized) {
            initialized = true;
            for (BaseTJAgent agent : agents) {
                agent.init(ctx);
            }
        }
    }

    /**
     * 记录和统计游戏主要关卡/阶段
     */
    public void startLevel(String levelId) {
        // Agents are called first, then the track event: levelId "3" gives "sdk_start_level_3",
        // and a null levelId gives "sdk_start_level_null".
        for (BaseTJAgent agent : agents) {
            agent.startLevel(levelId);
        }
        // 参考该部分代码作为非TJ平台的SDK数据接入。
        reportTrackEvent("sdk_start_level_" + levelId, null);
    }

    public void failLevel(String levelId, String failReason) {
        for (BaseTJAgent agent : agents) {
            agent.failLevel(levelId, failReason);
        }
        // 参考该部分代码作为非TJ平台的SDK数据接入。
        reportTrackEvent("sdk_fail_level_" + levelId, null);
    }

    public void finishLevel(String levelId, String finishResult) {
        for (BaseTJAgent agent : agents) {
            agent.finishLevel(levelId, finishResult);
        }
        // 参考该部分代码作为非TJ平台的SDK数据接入。
        reportTrackEvent("sdk_finish_level_" + levelId, null);
    }

    /**
     * 记录和统计玩家等级
     */
    public void setPlayerLevel(int level) {
        // A level of 5 is reported to tracking as "sdk_player_level_5".
        for (BaseTJAgent agent : agents) {
            agent.setPlayerLevel(level);
        }
        // 参考该部分代码作为非TJ平台的SDK数据接入。
        reportTrackEvent("sdk_player_level_" + level, null);
    }

    /**
     * 记录和统计用户支付
     */
    public void pay(double cash, double coin, int source) {
        // Payment, purchase, use and bonus calls reach agents only; none of them sends a track
        // event.
        for (BaseTJAgent agent : agents) {
            agent.pay(cash, coin, source);
        }
    }

    public void pay(double money, String item, int amount, double price, int source) {
        for (BaseTJAgent agent : agents) {
            agent.pay(money, item, amount, price, source);
        }
    }

    /**
     * 记录和统计使用虚拟币所购买的物品
     */
    public void buy(String item, int amount, double price) {
        for (BaseTJAgent agent : agents) {
            agent.buy(item, amount, price);
        }
    }

    public void use(String item, int amount, double price) {
        for (BaseTJAgent agent : agents) {
            agent.use(item, amount, price);
        }
    }

    /**
     * 记录和统计获得虚拟币
     */
    public void bonus(double coin, int source) {
        for (BaseTJAgent agent : agents) {
            agent.bonus(coin, source);
        }
    }

    public void bonus(String item, int amount, double price, int source) {
        for (BaseTJAgent agent : agents) {
            agent.bonus(item, amount, price, source);
        }
    }

    // -1: 未检测, 0: TrackManager不可用, 1: TrackManager可用
    public int trackStatus = -1;

    /**
     * Class.forName on this name throws if the class is missing; the catch below turns that into
     * trackStatus 0.
     */
    private static final String CLASS_TRACK_MANAGER = "com.brilavan.track.TrackManager";
    private static final String METHOD_TRACK_EVENT = "trackEvent";

    // 参考该部分代码作为非TJ平台的SDK数据接入。
    public void reportTrackEvent(String eventId, HashMap<String, String> attributes) {
        // The probe runs once: status drops to 0 before probing, so any failure keeps it at 0 and
        // later calls skip the probe.
        if (trackStatus == -1) {
            trackStatus = 0;
            try {
                Class<?> trackClz = Class.forName(CLASS_TRACK_MANAGER);
                if (trackClz != null) {
                    // getMethod throws NoSuchMethodException instead of returning null when
                    // trackEvent(String, HashMap) is absent, and the catch turns that into status
                    // 0.
                    Method method = trackClz.getMethod(METHOD_TRACK_EVENT, String.class, HashMap.class);
                    if (method != null) {
                        trackStatus = 1;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // The direct call runs only after the probe has found both the class and the method.
        if (trackStatus == 1) {
            TrackManager.getInstance().trackEvent(eventId, attributes);
        }
    }

    /**
     * 记录和统计自定义事件
     */
    public void event(Context ctx, String eventId) {
        for (BaseTJAgent agent : agents) {
            agent.event(ctx, eventId);
        }

        reportTrackEvent(eventId, null);
    }

    public void event(Context ctx, String eventId, String label) {
        for (BaseTJAgent agent : agents) {
            agent.event(ctx, eventId, label);
        }

        // The label is stored with the event id as its key: event(ctx, "shop", "open") reports
        // {"shop": "open"}.
        HashMap<String, String> attr = new HashMap<>(1);
        attr.put(eventId, label);
        reportTrackEvent(eventId, attr);
    }

    /**
     * The same map instance goes to each agent and then to tracking, so an agent that changes it
     * alters what tracking receives.
     */
    public void event(Context ctx, String eventId, HashMap<String, String> attributes) {
        for (BaseTJAgent agent : agents) {
            agent.event(ctx, eventId, attributes);
        }

        reportTrackEvent(eventId, attributes);
    }

    public void eventValue(Context ctx, String eventId, HashMap<String, String> attributes, int value) {
        for (BaseTJAgent agent : agents) {
            agent.eventValue(ctx, eventId, attributes, value);
        }
    }

    public void limitedEvent(Context ctx, String eventId, HashMap<String, String> attributes) {
        // A null map is replaced, but a caller's map is changed in place: the four device keys
        // below overwrite any entries with the same names.
        if (attributes == null) {
            attributes = new HashMap<>();
        }

        attributes.put("wifissid", Utils.getWifiSSID());
        // Numeric readings are turned into strings by concatenation, so a volume of 7 is stored as
        // "7".
        attributes.put("musicVolume", Utils.getMusicVolume() + "");
        attributes.put("eleStatus", Utils.getChargeStatus() + "");
        attributes.put("eleNumber", Utils.getCurBatteryLev() + "");
        // Unlike the event overloads, this reaches agents only; no track event is sent.
        for (BaseTJAgent agent : agents) {
            agent.event(ctx, eventId, attributes);
        }
    }

    /**
     * 记录和统计用户登录和登出
     */
    public void profileSignIn(String userId) {
        for (BaseTJAgent agent : agents) {
            agent.profileSignIn(userId);
        }
    }

    public void profileSignIn(String provider, String userId) {
        for (BaseTJAgent agent : agents) {
            agent.profileSignIn(provider, userId);
        }

    }

    public void profileSignOff() {
        for (BaseTJAgent agent : agents) {
            agent.profileSignOff();
        }
    }

    public void setFirstLaunchEvent(Context ctx, List<String> eventIdList) {
        for (BaseTJAgent agent : agents) {
            agent.setFirstLaunchEvent(ctx, eventIdList);
        }
    }

    /**
     * 记录页面调节
     */
    public void onPageStart(String pageName) {
        for (BaseTJAgent agent : agents) {
            agent.onPageStart(pageName);
        }
    }

    public void onPageEnd(String pageName) {
        for (BaseTJAgent agent : agents) {
            agent.onPageEnd(pageName);
        }
    }

    /**
     * 设置OpenGL的绘制上下文
     */
    public void setOpenGLContext(GL10 gl) {
        for (BaseTJAgent agent : agents) {
            agent.setOpenGLContext(gl);
        }
    }

    /**
     * Lifecycle hooks reach agents in load order and must be called from the activity's own
     * callbacks, since nothing here registers for them.
     */
    public void activityOnCreate(Activity act) {
        for (BaseTJAgent agent : agents) {
            agent.onCreate(act);
        }
    }

    public void activityOnResume(Activity act) {
        for (BaseTJAgent agent : agents) {
            agent.onResume(act);
        }
    }

    public void activityOnPause(Activity act) {
        for (BaseTJAgent agent : agents) {
            agent.onPause(act);
        }
    }

    public void activityOnDestroy(Activity act) {
        for (BaseTJAgent agent : agents) {
            agent.onDestroy(act);
        }
    }

    public void activityOnActivityResult(Activity act, int requestCode, int resultCode, Intent data) {
        for (BaseTJAgent agent : agents) {
            agent.onActivityResult(act, requestCode, resultCode, data);
        }
    }
}
