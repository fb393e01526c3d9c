/*
 * Parses an XML configuration string into several item lists, a map of extra parameters, a game
 * list and a set of enabled position names, then uses that state to report clicks and shows and to
 * route a clicked item to a listener. loadXml must run first: until it has parsed a matching
 * section, each item list and extraParams stay null and the reporting methods send nothing. Each
 * XYXItem holds the attributes of one element, and handleClick reads its open value to pick which
 * OnClickListener callback receives the item's link or parameter.
 */
package com.brilavan.core.kinetic.config;

import android.util.Xml;

import com.brilavan.core.kinetic.jni.CoreNative;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class XYXConfig {
    /**
     * Each list is replaced by a new instance on reload and stays null when its section tag is
     * absent from the XML, so these getters can return null.
     */
    public ArrayList<XYXItem> itemList;
    public ArrayList<XYXItem> videoList;
    public ArrayList<XYXItem> toolList;
    public ArrayList<XYXItem> popList;
    public ArrayList<XYXItem> actionList;
    public HashMap<String, String> extraParams;
    /**
     * Final and cleared in place on reload, so a reference obtained earlier from getGameList sees
     * the new contents rather than the old ones.
     */
    public final ArrayList<String> gameList = new ArrayList<>();
    public final ArrayList<String> adPositions = new ArrayList<>();
    /**
     * Last string passed to loadXml, recorded even when parsing failed; an identical string is not
     * parsed again.
     */
    public String xmlStr;

    public void reportClick(XYXItem item) {
        String url = item.getIcon();
        // The report target comes from the extraparam section; with no such entry, or no section
        // at all, nothing is sent.
        String report = getExtraParam("adClick");
        if (null != report && null != url) {
            CoreNative.exposure(report, url);
        }
    }

    public void exposureShow(XYXItem item) {
        String url = item.getIcon();
        // Same flow as reportClick, but looks up the adShow entry instead.
        String report = getExtraParam("adShow");
        if (null != report && null != url) {
            CoreNative.exposure(report, url);
        }
    }

    public ArrayList<XYXItem> getActionList() {
        return actionList;
    }

    public String getExtraParam(String key) {
        if (null != extraParams) {
            return extraParams.get(key);
        }
        return null;
    }

    public ArrayList<String> getGameList() {
        return gameList;
    }

    public ArrayList<XYXItem> getItemList() {
        return itemList;
    }

    public ArrayList<XYXItem> getPopList() {
        return popList;
    }

    public ArrayList<XYXItem> getToolList() {
        return toolList;
    }

    public ArrayList<XYXItem> getVideoList() {
        return videoList;
    }

    public String getXmlStr() {
        return xmlStr;
    }

    public void handleClick(XYXItem item, XYXItem.OnClickListener listener) {
        String open = item.getOpen();
        // The click is reported before the listener check, so it is counted even when no listener
        // is given.
        reportClick(item);
        if (null == listener) {
            return;
        }
        // An open value that matches none of these branches still reports the click but dispatches
        // nothing.
        if (XYXConfig.Open_Url.equals(open)) {
            listener.onOpenUrl(item.getLinkUrl());
        } else if (XYXConfig.Open_MiniProgram.equals(open)) {
            listener.onOpenMiniProgram(item.getLinkUrl(), item.getOpenParam());
        } else if (XYXConfig.Open_Market.equals(open)) {
            listener.onOpenMarket(item.getLinkUrl());
        } else if (XYXConfig.Open_Download.equals(open)) {
            listener.onOpenDownload(item.getLinkUrl());
        } else if (XYXConfig.Open_App.equals(open)) {
            listener.onOpenApp(item.getOpenParam());
        } else if (XYXConfig.Open_Draw.equals(open)) {
            listener.onOpenDraw(item.getLinkUrl());
        } else if (XYXConfig.Open_MarketPlus.equals(open)) {
            String param = item.getOpenParam();
            // Single quotes become double quotes before the callback, e.g. {'a':'b'} arrives as
            // {"a":"b"}; getOpenParam never returns null, so replace always has a string to work
            // on.
            param = param.replace("\'", "\"");
            listener.onOpenMarketPlus(item.getLinkUrl(),param);
        }
    }

    public boolean isPositionEnabled(String position) {
        // Linear, case-insensitive scan of the names collected from adposition tags: with banner
        // stored, Banner returns true; before any load the list is empty and every query returns
        // false.
        for (int i = 0; i < adPositions.size(); i++) {
            if (adPositions.get(i).equalsIgnoreCase(position)) {
                return true;
            }
        }
        return false;
    }

    public void loadXml(String string) {
        // An identical string returns here, leaving all current state untouched.
        if (null != xmlStr && xmlStr.equals(string)) {
            return;
        }
        // All earlier results are dropped before parsing so nothing from a previous config
        // survives, even when the new XML lacks a section.
        itemList = null;
        videoList = toolList = popList = actionList = null;
        extraParams = null;
        gameList.clear();
        adPositions.clear();

        // Points at the list opened by the most recent list tag; each finished item is appended to
        // it.
        ArrayList<XYXItem> items = null;
        XmlPullParser parser = Xml.newPullParser();
        ByteArrayInputStream inStream = new ByteArrayInputStream(string.getBytes());
        try {
            parser.setInput(inStream, "utf-8");
            XYXItem item = null;
            int type = parser.getEventType();
            boolean bExtra = false;
            while (type != XmlPullParser.END_DOCUMENT) {
                if (type == XmlPullParser.START_TAG) {
                    String name = parser.getName();
                    // List tags are tested before the bExtra branch, so a list tag inside
                    // extraparam still opens a list instead of becoming a parameter.
                    if (ItemList_Icon.equals(name)) {
                        items = new ArrayList<>();
                        itemList = items;
                    } else if (ItemList_Video.equals(name)) {
                        items = new ArrayList<>();
                        videoList = items;
                    } else if (ItemList_Tool.equals(name)) {
                        items = new ArrayList<>();
                        toolList = items;
                    } else if (ItemList_Pop.equals(name)) {
                        items = new ArrayList<>();
                        popList = items;
                    } else if (ItemList_Action.equals(name)) {
                        items = new ArrayList<>();
                        actionList = items;
                    } else if (Item_Root.equals(name)) {
                        // Every attribute of the item tag becomes a key in the item's map, which
                        // is what the XYXItem getters read.
                        HashMap<String, String> params = new HashMap<>();
                        int count = parser.getAttributeCount();
                        for (int i = 0; i < count; i++) {
                            params.put(parser.getAttributeName(i), parser.getAttributeValue(i));
                        }
                        item = new XYXItem(params);
                    } else if (Extra_Params.equals(name)) {
                        bExtra = true;
                        extraParams = new HashMap<>();
                    } else if (bExtra) {
                        // nextText reads the element's text and moves to its end tag; a child with
                        // nested markup throws and ends the whole parse in the catch below.
                        String value = parser.nextText();
                        extraParams.put(name, value);
                    } else if (name.equals("gamelist")) {
                        String gameText = parser.nextText();
                        if (gameText.length() > 0) {
                            // Comma-separated names are appended as written, e.g. a,b,c adds three
                            // entries; duplicates are kept and no whitespace is trimmed.
                            String[] gameArray = gameText.split(",");
                            if (gameArray.length > 0) {
                                Collections.addAll(gameList, gameArray);
                            }
                        }
                    } else if (name.equals("adposition")) {
                        // Only the name attribute is kept; a tag without one is ignored.
                        String positionName = parser.getAttributeValue(null, "name");
                        if (null != positionName) {
                            adPositions.add(positionName);
                        }
                    }
                } else if (type == XmlPullParser.END_TAG) {
                    String name = parser.getName();
                    // The item is added when its end tag arrives, into whichever list was opened
                    // last; items met before any list tag are dropped.
                    if (Item_Root.equals(name)) {
                        if (null != items) {
                            items.add(item);
                        }
                    } else if (Extra_Params.equals(name)) {
                        bExtra = false;
                    }
                }
                type = parser.next();
            }
        } catch (XmlPullParserException | IOException ex) {
            ex.printStackTrace();
        }
        xmlStr = string;
    }

    private static final String ItemList_Icon = "adlist";
    private static final String ItemList_Video = "videolist";
    private static final String ItemList_Tool = "toollist";
    private static final String ItemList_Pop = "poplist";
    private static final String ItemList_Action = "actionlist";
    private static final String Item_Root = "";
    private static final String Extra_Params = "extraparam";

    private static final String Open_Url = "url";
    private static final String Open_Market = "market";
    private static final String Open_MarketPlus = "marketplus";
    private static final String Open_Download = "download";
    private static final String Open_App = "app";
    private static final String Open_Draw = "draw";
    private static final String Open_MiniProgram = "miniProgram";
}
