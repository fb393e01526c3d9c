/*
 * Keeps the list of social agents and routes each request to the agent whose getType matches. init
 * runs once, from activityOnCreate. It collects class names from XML files in the wbSocialFiles
 * assets folder and loads each class by reflection; an agent is registered only when its own init
 * calls back. init then reads the default type from ConfigSocial.xml. Login, logout,
 * openApplication, share, invite and updateUserInfo are posted through HandlerUtil, and the agent
 * is looked up only when the posted task runs. Queries and the other requests act on the caller's
 * thread.
 */
package com.brilavan.social;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.brilavan.core.common.utils.HandlerUtil;
import com.brilavan.core.common.utils.LogUtil;
import com.brilavan.core.kinetic.api.CoreManager;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.SAXException;

public class SocialManager {
    /**
     * Filled by the completion callbacks in initAgent, in the order the agents finish init;
     * getAgent scans it in that order.
     */
    public List<BaseSocialAgent> agents = new ArrayList<BaseSocialAgent>();
    /**
     * Static and cleared by each loadAgentConfigs call; each entry is the agentname text of one
     * config file and is used as a class name by initAgent.
     */
    public static final List<String> agentNames = new ArrayList<String>();//所有第三方库配置
    public static SocialManager instance = null;
    /**
     * Set before loading starts, so any later init call does nothing, even if loading failed part
     * way.
     */
    public boolean inited = false;

    /**
     * Type used by getDefaultAgent; it is 0 until init sets it.
     */
    public int defaultType = 0;

    /**
     * Created lazily on first call; the task classes also reach the manager through here and not
     * through the SocialManager passed to their constructors.
     */
    public static SocialManager getInstance() {
        if (instance == null) {
            instance = new SocialManager();
        }
        return instance;
    }

    /**
     * Each activity* method forwards its event to every registered agent in list order; an agent
     * registered after the event has fired does not receive it.
     */
    public void activityOnActivityResult(Activity instance, int requestCode, int resultCode, Intent data) {
        for (BaseSocialAgent agent : agents) {
            agent.onActivityResult(instance, requestCode, resultCode, data);
        }
    }

    public void activityOnConfigurationChanged(Activity instance, Configuration newConfig) {
        for (BaseSocialAgent agent : agents) {
            agent.onConfigurationChanged(instance, newConfig);
        }
    }

    public void activityOnCreate(Activity instance) {
        // init comes first so that the agents registered synchronously during loading receive
        // onCreate.
        init();
        for (BaseSocialAgent agent : agents) {
            agent.onCreate(instance);
        }
    }

    public void activityOnDestroy(Activity instance) {
        for (BaseSocialAgent agent : agents) {
            agent.onDestroy(instance);
        }
    }

    public void activityOnNewIntent(Activity instance, Intent intent) {
        for (BaseSocialAgent agent : agents) {
            agent.onNewIntent(instance, intent);
        }
    }

    public void activityOnPause(Activity instance) {
        for (BaseSocialAgent agent : agents) {
            agent.onPause(instance);
        }
    }

    public void activityOnRestart(Activity instance) {
        for (BaseSocialAgent agent : agents) {
            agent.onRestart(instance);
        }
    }

    public void activityOnResume(Activity instance) {
        for (BaseSocialAgent agent : agents) {
            agent.onResume(instance);
        }
    }

    public void activityOnSaveInstanceState(Activity instance, Bundle outState) {
        for (BaseSocialAgent agent : agents) {
            agent.onSaveInstanceState(instance, outState);
        }
    }

    public void activityOnStop(Activity instance) {
        for (BaseSocialAgent agent : agents) {
            agent.onStop(instance);
        }
    }

    public void activityonStart(Activity instance) {
        for (BaseSocialAgent agent : agents) {
            agent.onStart(instance);
        }
    }

    /**
     * Runs on the caller's thread; the agent's result is flattened and sent to nativeOnAskResult.
     * Nothing is reported when no agent matches.
     */
    public void askPeopleForSomething(
            int type,
            String[] params,
            String title,
            String message,
            int agentType) {
        BaseSocialAgent agent = getInstance().getAgent(agentType);
        if (agent != null) {
            agent.askPeopleForSomething(type, params, title, message, new SocialResultCallback() {
                @Override
                public void onResult(SocialResult result) {
                    HashMap<String, String> map = new HashMap<String, String>();
                    result.getHashMap(map);
                    SocialManagerNative.nativeOnAskResult(map);
                }
            });
        }
    }


    /**
     * Rebuilds agentNames from the .xml files in the wbSocialFiles assets folder, taking one name
     * from each file. The try block wraps the whole loop, so an IO or parse error ends the scan;
     * names added before the error stay in the list.
     */
    public final void loadAgentConfigs(Context context) {
        LogUtil.i("SocialManager", "loadAgents");
        // A null context returns before clearing, so the previous names stay.
        if (context == null) {
            return;
        }
        agentNames.clear();
        String[] files = null;
        try {
            files = context.getAssets().list("wbSocialFiles");
            if (files != null && files.length > 0) {
                for (String f : files) {
                    LogUtil.i("SocialManager", " file : " + f);
                    if (f.endsWith(".xml")) {
                        Document dom;
                        try (InputStream input = context.getAssets().open("wbSocialFiles/" + f)) {
                            dom = DocumentBuilderFactory.newInstance()
                                    .newDocumentBuilder().parse(input);
                        }
                        Element elem = dom.getDocumentElement();
                        if (elem != null) {
                            // Only the first agentname element counts; when there is none, item(0)
                            // returns null and the file is skipped.
                            Element name = (Element) elem.getElementsByTagName("agentname").item(0);
                            if (name != null) {
                                agentNames.add(name.getTextContent());
                                LogUtil.i("SocialManager", " agentName : " + name.getTextContent());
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
        } finally {
            LogUtil.i("SocialManager", "loadAgents end ");
        }
    }

    /**
     * Loads className through this class's loader. If the class is assignable to BaseSocialAgent,
     * it is created with its no-argument constructor and its init is started. Any exception, such
     * as an unknown class, is swallowed and no agent is added for that name.
     */
    public final void initAgent(final String className) {
        LogUtil.i("SocialManager", " initAgent    className : " + className);
        if (className == null) return;
        ClassLoader classLoader = SocialManager.class.getClassLoader();
        try {
            Class<?> subClass = classLoader.loadClass(className);
            if (BaseSocialAgent.class.isAssignableFrom(subClass)) {
                final BaseSocialAgent agent = (BaseSocialAgent) subClass.newInstance();
                LogUtil.i("SocialManager", " initAgent init before ");
                // The agent joins agents only when it runs this Runnable, so getAgent cannot find
                // it until then.
                agent.init(CoreManager.getInstance().getContext(), new Runnable() {
                    @Override
                    public void run() {
                        LogUtil.i("SocialManager", " initAgent , add  agent : " + className);
                        agents.add(agent);
                    }
                });
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Returns the first match, so of two agents with the same type the earlier one wins; an
     * unknown type gives null.
     */
    public BaseSocialAgent getAgent(int type) {
        for (BaseSocialAgent agent : agents) {
            if (agent.getType() == type) {
                return agent;
            }
        }
        return null;
    }

    public BaseSocialAgent getDefaultAgent() {
        return getAgent(this.defaultType);
    }

    /**
     * Returns null both when no agent matches and when the agent has no login result; otherwise it
     * returns a new map filled by getHashMap.
     */
    public HashMap<String, String> getLoginResult(int agentType) {
        BaseSocialAgent agent = getInstance().getAgent(agentType);
        if (agent != null) {
            SocialResult result = agent.getLoginResult();
            if (result != null) {
                HashMap<String, String> map = new HashMap<String, String>();
                result.getHashMap(map);
                return map;
            }
        }
        return null;
    }

    public HashMap<String, String> getUserInfo(int agentType) {
        BaseSocialAgent agent = getInstance().getAgent(agentType);
        if (agent != null) {
            SocialResult result = agent.getUserInfo();
            if (result != null) {
                HashMap<String, String> map = new HashMap<String, String>();
                result.getHashMap(map);
                return map;
            }
        }
        return null;
    }

    public void init() {
        // Locking on this makes a concurrent second call wait, then see inited set and return.
        synchronized (this) {
            if (!this.inited) {
                this.inited = true;
                loadAgentConfigs(CoreManager.getInstance().getContext());
                for (String name : agentNames) {
                    initAgent(name);
                }
                // Set before ConfigSocial.xml is read, so a missing file, a parse error or an
                // unrecognised Default leaves TYPE_WX.
                defaultType = SocialDef.TYPE_WX;
                try {
                    Document dom;
                    try (InputStream input = CoreManager.getInstance().getContext().getAssets().open("ConfigSocial.xml")) {
                        dom = DocumentBuilderFactory.newInstance()
                                .newDocumentBuilder().parse(input);
                    }
                    Element elem = dom.getDocumentElement();
                    if (elem != null) {
                        Element item = (Element) elem.getElementsByTagName("Default").item(0);
                        if (item != null) {
                            String content = item.getTextContent();
                            // Case is ignored but whitespace is not trimmed: "QQ" selects TYPE_QQ,
                            // while " qq " matches nothing and keeps TYPE_WX.
                            if (content.equalsIgnoreCase("wx")) {
                                defaultType = SocialDef.TYPE_WX;
                            } else if (content.equalsIgnoreCase("qq")) {
                                defaultType = SocialDef.TYPE_QQ;
                            } else if (content.equalsIgnoreCase("facebook")) {
                                defaultType = SocialDef.TYPE_FACEBOOK;
                            } else if (content.equalsIgnoreCase("msdk")) {
                                defaultType = SocialDef.TYPE_MSDK;
                            }
                        }
                    }
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * params must carry platform as a decimal agent type. It is parsed inside the posted task, so
     * a non-numeric value throws there and not in the caller. The agent's result is passed to an
     * empty callback.
     */
    public void invite(final HashMap<String, String> params) {
        HandlerUtil.post(new Runnable() {
            @Override
            public void run() {
                if (params != null && params.get("platform") != null) {
                    BaseSocialAgent agent = getInstance().getAgent(Integer.parseInt(params.get("platform")));
                    if (agent != null) {
                        agent.invite(params, new SocialResultCallback() {
                            @Override
                            public void onResult(SocialResult result) {
                            }
                        });
                    }
                }
            }
        });
    }

    /**
     * Runs directly; returns false when params, platform or the agent is missing.
     */
    public Boolean inviteEnable(HashMap<String, String> params) {
        Boolean ret = false;
        if (params != null && params.get("platform") != null) {
            BaseSocialAgent agent = getInstance().getAgent(Integer.parseInt(params.get("platform")));
            if (agent != null) {
                ret = agent.inviteEnable();
            }
        }
        return ret;
    }

    /**
     * This and the two checks after it return false for an unregistered type, the same answer an
     * agent gives when it reports false.
     */
    public boolean isInited(int agentType) {
        BaseSocialAgent agent = getInstance().getAgent(agentType);
        if (agent != null) {
            return agent.isInited();
        }
        return false;
    }

    public boolean isLogined(int agentType) {
        BaseSocialAgent agent = getInstance().getAgent(agentType);
        if (agent != null) {
            return agent.isLogined();
        }
        return false;
    }

    public boolean isSupportSocialAgent(int agentType) {
        BaseSocialAgent agent = getInstance().getAgent(agentType);
        if (agent != null) {
            return agent.isSupport();
        }
        return false;
    }

    public void launchMiniProgram(int agentType, String userName, String path) {
        BaseSocialAgent agent = getInstance().getAgent(agentType);
        if (agent != null) {
            agent.launchMiniProgram(userName, path);
        }
    }

    public void launchPage(int platform, String pageid, String webUrl) {
        if (platform == SocialDef.TYPE_FACEBOOK) {
            try {
                // throws when the Facebook app is not installed, falling back to the web page
                CoreManager.getInstance().getContext().getPackageManager().getPackageInfo("com.facebook.katana", 0);
                CoreManager.getInstance().getContext().startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("fb://page/" + pageid)));
            } catch (Exception e) {
                CoreManager.getInstance().getContext().startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("https://www.facebook.com/" + webUrl)));
            }
        }
    }


    /**
     * Reports through LoginCallback when the posted task runs.
     */
    public void login(int agentType) {
        HandlerUtil.post(new LoginTask(this, agentType));
    }

    public void login(int agentType, int permissionType) {
        HandlerUtil.post(new LoginWithCallbackTask(this, agentType, permissionType));
    }

    /**
     * Unlike the task-based overloads, a missing agent still answers with callback.onResult(null),
     * so the callback must accept null.
     */
    public void login(final int agentType, final SocialResultCallback callback) {
        HandlerUtil.post(new Runnable() {
            @Override
            public void run() {
                BaseSocialAgent agent = getInstance().getAgent(agentType);
                if (agent != null) {
                    agent.login(callback);

                } else {
                    callback.onResult(null);
                }
            }
        });
    }


    /**
     * Posted like login; it does nothing if no agent matches when the task runs.
     */
    public void logout(final int agentType) {
        HandlerUtil.post(new Runnable() {
            @Override
            public void run() {
                BaseSocialAgent agent = getInstance().getAgent(agentType);
                if (agent != null) {
                    agent.logout();
                }
            }
        });
    }

    public void openApplication(final int agentType) {
        HandlerUtil.post(new Runnable() {
            @Override
            public void run() {
                BaseSocialAgent agent = getInstance().getAgent(agentType);
                if (agent != null) {
                    agent.openApplication();
                }
            }
        });
    }

    public void setUserInfo(int agentType, HashMap<String, String> map) {
        BaseSocialAgent agent = getInstance().getAgent(agentType);
        if (agent != null) {
            agent.setUserInfo(map);
        }
    }

    /**
     * Same platform rule as invite; the agent's result is only logged by its reason.
     */
    public void share(final HashMap<String, String> params) {
        HandlerUtil.post(new Runnable() {
            @Override
            public void run() {
                if (params != null && params.get("platform") != null) {
                    BaseSocialAgent agent = getInstance().getAgent(Integer.parseInt(params.get("platform")));
                    if (agent != null) {
                        agent.share(params, new SocialResultCallback() {
                            @Override
                            public void onResult(final SocialResult result) {
                                if (result != null) {
                                    Log.i("SocialManager", result.getReason());
                                }
                            }
                        });
                    }
                }
            }
        });
    }

    /**
     * UpdateUserInfoTask uses permissionType to choose between the base and typed update calls.
     */
    public void updateUserInfo(int agentType, final int permissionType) {
        HandlerUtil.post(new UpdateUserInfoTask(this, agentType, permissionType));
    }

    /**
     * Like login with a callback: a missing agent gets callback.onResult(null).
     */
    public void updateUserInfo(final int agentType, final SocialResultCallback callback) {
        HandlerUtil.post(new Runnable() {
            @Override
            public void run() {
                BaseSocialAgent agent = getInstance().getAgent(agentType);
                if (agent != null) {
                    agent.updateUserInfo(callback);
                } else {
                    callback.onResult(null);
                }
            }
        });
    }
}
