/*
 * Wraps the attribute map of one parsed item element and reads fixed keys from it; getValue
 * returns an empty string for a missing key, so the string getters do not return null.
 * OnClickListener is the set of callbacks XYXConfig.handleClick chooses between according to the
 * item's open value.
 */
package com.brilavan.core.kinetic.config;

import java.util.HashMap;

public class XYXItem {

    /**
     * The caller's map is stored as is, so later changes to it show through every getter.
     */
    public final HashMap<String, String> params;

    public XYXItem(HashMap<String, String> map) {
        params = map;
    }

    public String getDesc() {
        return getValue("desc");
    }

    public String getIcon() {
        return getValue("icon");
    }

    public String getImage() {
        return getValue("image");
    }

    public String getLinkUrl() {
        return getValue("linkUrl");
    }

    public String getOpen() {
        return getValue("open");
    }

    public String getOpenParam() {
        return getValue("param");
    }

    public HashMap<String, String> getParams() {
        return params;
    }

    public String getTitle() {
        return getValue("title");
    }

    public int getType() {
        return getIcon().indexOf("")>0?Type_Video:Type_Icon;
    }

    public String getValue(String key) {
        String value = params.get(key);
        if (null != value) {
            return value;
        }
        return "";
    }

    public static final int Type_Icon = 0;
    public static final int Type_Plist = 1;
    public static final int Type_Spine = 2;
    public static final int Type_Video = 3;

    /**
     * Each method receives the item's linkUrl, param or both, as handleClick passes them;
     * onOpenMarketPlus gets param with single quotes already turned into double quotes.
     */
    public interface OnClickListener {
        void onOpenUrl(String url);

        void onOpenMiniProgram(String url, String param);

        void onOpenMarket(String url);

        void onOpenMarketPlus(String uri,String param);

        void onOpenDownload(String url);

        void onOpenApp(String param);

        void onOpenDraw(String select);
    }
}
