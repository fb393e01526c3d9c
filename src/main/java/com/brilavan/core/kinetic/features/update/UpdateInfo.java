/*
 * Holds one update's parameters, read from a string map by the map constructor or set through
 * setters; UpdateManager keeps it, and the dialog and download code read it.
 */
package com.brilavan.core.kinetic.features.update;

import java.util.HashMap;

/**
 * 更新信息类.
 */
public class UpdateInfo {
    public String version;
    public String downUrl;
    public String tips;
    public String flag;
    public int notifyType;
    public String title;
    public int clickType;

    public UpdateInfo() {

    }

    /**
     * A null map leaves every field at its Java default: strings null, ints 0. Missing keys give
     * empty strings, and clickType and notifyType default to 1.
     */
    public UpdateInfo(HashMap<String, String> args) {
        if (null != args) {
            version = readParam(args, "version", "");
            downUrl = readParam(args, "downurl", "");
            tips = readParam(args, "tips", "");
            flag = readParam(args, "flag", "");
            title = readParam(args, "title", "");
            // Both int keys go through Integer.parseInt, so a present but non-numeric value throws
            // NumberFormatException and the object is not built.
            clickType = Integer.parseInt(readParam(args, "clickType", "1"));
            notifyType = Integer.parseInt(readParam(args, "notifyType", "1"));
        }
    }

    /**
     * 版本号.
     */
    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getDownUrl() {
        return downUrl;
    }

    public void setDownUrl(String downUrl) {
        this.downUrl = downUrl;
    }

    public String getTips() {
        return tips;
    }

    public void setTips(String tips) {
        this.tips = tips;
    }

    public String getFlag() {
        return flag;
    }

    public void setFlag(String flag) {
        this.flag = flag;
    }

    public int getNotifyType() {
        return notifyType;
    }

    public void setNotifyType(int notifyType) {
        this.notifyType = notifyType;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getClickType() {
        return clickType;
    }

    public void setClickType(int clickType) {
        this.clickType = clickType;
    }

    /**
     * A key that is present but mapped to null returns null, not the default, because only
     * containsKey is checked.
     */
    public final String readParam(HashMap<String, String> map, String key, String defaultValue) {
        if (map.containsKey(key)) {
            return map.get(key);
        }
        return defaultValue;
    }
}
