/*
 * Holds an ad error as plain public fields. The constructor fills the mediation and SDK
 * code/message pairs, and setParams later adds the sid, platform, type and id of the failing item.
 * Until setParams runs those keep their defaults. printStackTrace only builds a string from all
 * eight fields and prints nothing.
 */
package com.brilavan.ad.common;

import java.io.Serializable;

/**
 * An ad error: the mediation layer's code and message, the ad SDK's code and message, and the item
 * it belongs to. It travels inside ADParam, so it is Serializable; it is not a Throwable.
 */
public class ADError implements Serializable {
    public String code;
    public String msg;
    public String sdkCode;
    public String sdkMsg;
    /**
     * These defaults remain when setParams is never called.
     */
    public String sid = "";
    public String platformName = "";
    public String type = "";
    /**
     * -1 stands for no item id until setParams supplies one.
     */
    public int id = -1;

    public ADError(String code, String msg, String sdkCode, String sdkMsg) {
        this.code = code;
        this.msg = msg;
        this.sdkCode = sdkCode;
        this.sdkMsg = sdkMsg;
    }

    public void setParams(String sid, String platformName, String type, int id) {
        this.sid = sid;
        this.platformName = platformName;
        this.type = type;
        this.id = id;
    }

    /**
     * The whole error on one line.
     */
    public String printStackTrace() {
        return "ADError{code=" + code + ", msg=" + msg + ", sdkCode=" + sdkCode + ", sdkMsg=" + sdkMsg
                + ", sid=" + sid + ", platform=" + platformName + ", type=" + type + ", id=" + id + "}";
    }
}
