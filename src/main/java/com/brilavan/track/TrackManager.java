/*
 * Singleton that finds analytics agents listed in XML assets, creates them by class name, and
 * passes lifecycle, event and payment calls on to them and to TrackUtils. Startup order matters.
 * applicationOnCreate stores the Application, reads the asset lists into the static name lists and
 * creates the application agents. init, which runs only once, then calls the native init, creates
 * the activity-level agents from agentNames and initialises TrackUtils. An agent created before
 * the Application is stored receives null in its init. Only agents whose init succeeded are kept
 * in agents and receive later calls.
 */
package com.brilavan.track;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;

import com.brilavan.core.common.pattern.SingletonParent;
import com.brilavan.core.common.utils.LogUtil;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.SAXException;

public class TrackManager extends SingletonParent {
    /**
     * Class names collected by readTrackFiles. The lists are static, so they are shared by all
     * instances and reset on each read. agentNames feeds initAgents, and applicationAgentNames
     * feeds applicationOnCreate.
     */
    public static final List<String> agentNames = new ArrayList<>();
    public static final List<String> applicationAgentNames = new ArrayList<>();
    /**
     * Agents that passed init, in creation order; every method that passes calls on walks this
     * list.
     */
    public final List<BaseTJAgent> agents = new ArrayList<>();
    /**
     * Guards init so that the native init and agent creation run only once.
     */
    public boolean initialized = false;
    public Application application = null;

    public static TrackManager getInstance() {
        return (TrackManager) SingletonParent.getInstance(TrackManager.class);
    }

    /**
     * Depends on readTrackFiles having filled agentNames; if called before that, it creates
     * nothing.
     */
    public final void initAgents() {
        for (String agentName : agentNames) {
            createAgent(agentName);
        }
    }


    public void activityOnActivityResult(Activity act, int requestCode, int resultCode, Intent data) {
        for (BaseTJAgent agent : agents) {
            agent.onActivityResult(act, requestCode, resultCode, data);
        }
    }

    public void activityOnCreate(Activity act) {
        for (BaseTJAgent agent : agents) {
            agent.onCreate(act);
        }
        LogUtil.i("TrackManager", " activityOnCreate  ");
        // TrackUtils is notified after all agents in each lifecycle method here except
        // activityOnActivityResult.
        TrackUtils.getInstance().onCreate();
    }

    public void activityOnDestroy(Activity act) {
        for (BaseTJAgent agent : agents) {
            agent.onDestroy(act);
        }
        TrackUtils.getInstance().onDestroy();
    }

    public void activityOnPause(Activity act) {
        for (BaseTJAgent agent : agents) {
            agent.onPause(act);
        }
        LogUtil.i("TrackManager", " activityOnPause  ");
        TrackUtils.getInstance().onPause();
    }

    public void activityOnResume(Activity act) {
        for (BaseTJAgent agent : agents) {
            agent.onResume(act);
        }
        LogUtil.i("TrackManager", " activityOnResume  ");
        TrackUtils.getInstance().onResume();
    }


    public void applicationAttachBaseContext(Application application, Context base) {
        // Only stores the Application; the base context is not used.
        this.application = application;
        LogUtil.i("TrackManager", " applicationAttachBaseContext  ");
    }

    public void applicationOnCreate(Application application) {
        this.application = application;
        // The Application must be stored before readTrackFiles, which leaves the lists empty when
        // it is null, and before createAgent, which passes it to each agent's init.
        readTrackFiles();
        for (String agentName : applicationAgentNames) {
            createAgent(agentName);
        }
        LogUtil.i("TrackManager", " applicationOnCreate  ");
    }

    public final boolean createAgent(String className) {
        if (className == null) {
            return false;
        }
        // Loads the class, creates it through its no-arg constructor and calls init with the
        // stored Application. A BaseTJAgent is kept only if init returns true, yet the method
        // returns true either way. A BaseTJApplicationAgent is initialised and then discarded. A
        // null name, a class of neither type, or any exception while loading, constructing or
        // initialising gives false.
        try {
            Class sourceClass = Class.forName(className);
            if (BaseTJAgent.class.isAssignableFrom(sourceClass)) {
                BaseTJAgent sourceAgent = (BaseTJAgent) sourceClass.newInstance();
                if (sourceAgent.init(this.application)) {
                    agents.add(sourceAgent);
                }
                return true;
            } else if (BaseTJApplicationAgent.class.isAssignableFrom(sourceClass)) {
                BaseTJApplicationAgent applicationAgent = (BaseTJApplicationAgent) sourceClass.newInstance();
                applicationAgent.init(this.application);
                return true;
            }
        } catch (Exception e) {
        }
        return false;
    }

    public final void readTrackFiles() {
        // The lists are cleared first, so each call replaces the earlier result; if the
        // Application is missing, they stay empty.
        agentNames.clear();
        applicationAgentNames.clear();

        Application context = this.application;
        if (context == null) {
            return;
        }
        AssetManager as = context.getAssets();
        String agentXmls = "wbTrackFiles";
        // The try covers the whole loop, so an I/O or parse error in one file stops the remaining
        // files from being read, while names gathered earlier are kept.
        try {
            // Scans assets/wbTrackFiles. Each .xml file contributes the text of its first
            // agentname element and its first applicationagentname element, if present, and names
            // already listed are skipped. For example, two files that both name X leave agentNames
            // as [X].
            String[] fileNames = as.list(agentXmls);
            if ((fileNames == null) || (fileNames.length <= 0)) {
                return;
            }
            for (String fileName : fileNames) {
                if (fileName.endsWith(".xml")) {
                    Document doc;
                    try (InputStream in = this.application.getAssets().open(agentXmls + "/" + fileName)) {
                        DocumentBuilderFactory factory = javax.xml.parsers.DocumentBuilderFactory.newInstance();
                        DocumentBuilder builder = factory.newDocumentBuilder();
                        doc = builder.parse(in);
                    }
                    Element root = doc.getDocumentElement();
                    if (root == null) {
                        continue;
                    }
                    Element agentName = (Element) root.getElementsByTagName("agentname").item(0);
                    if (agentName != null) {
                        if (!agentNames.contains(agentName.getTextContent())) {
                            agentNames.add(agentName.getTextContent());
                        }
                    }
                    Element applicationAgentName = (Element) root.getElementsByTagName("applicationagentname").item(0);
                    if (applicationAgentName != null) {
                        if (!applicationAgentNames.contains(applicationAgentName.getTextContent())) {
                            applicationAgentNames.add(applicationAgentName.getTextContent());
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
    }

    public void event(String event, String message) {
        // Unlike the map overload, this one reaches only the agents, not TrackUtils.
        for (BaseTJAgent agent : agents) {
            agent.event(getApplication(), event, message);
        }
    }

    public void event(String event, HashMap<String, String> attributes) {
        // attributes is dereferenced for the log line, so callers must pass a non-null map.
        LogUtil.i("TrackManager", " eventId : " + event +  " ,attributes = "+attributes.toString());
        for (BaseTJAgent agent : agents) {
            agent.event(getApplication(), event, attributes);
        }
        TrackUtils.getInstance().event(event, attributes);
    }

    public Application getApplication() {
        return application;
    }

    public void init() {
        LogUtil.i("TrackManager", " init  ");
        // Logs on every call but returns after the first one. The flag is set before the native
        // call, and agent creation runs only if applicationOnCreate has already filled agentNames.
        if (initialized) {
            return;
        }
        initialized = true;
        TrackManagerNative.init();
        initAgents();
        TrackUtils.getInstance().init();
    }

    public void pay(double cash, double coin, int payType) {
        for (BaseTJAgent agent : agents) {
            agent.pay(cash, coin, payType);
        }
    }

    public void pay(double cash, String item, int amount, double price, int payType) {
        for (BaseTJAgent agent : agents) {
            agent.pay(cash, item, amount, price, payType);
        }
    }

    public void trackEvent(String eventId, HashMap<String, String> attributes) {
        LogUtil.i("TrackManager", " trackEvent  eventId : " + eventId);
        // Agents receive trackEvent, which does nothing unless a subclass overrides it; TrackUtils
        // then receives the same event.
        for (BaseTJAgent agent : agents) {
            agent.trackEvent(getApplication(), eventId, attributes);
        }
        TrackUtils.getInstance().trackEvent(eventId, attributes);
    }


}
