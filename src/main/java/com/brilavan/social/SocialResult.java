/*
 * Outcome of an agent operation with an integer code and a reason. getHashMap turns it into the
 * string map sent to native code, and toStr prints that same map.
 */
package com.brilavan.social;

import java.util.HashMap;

public class SocialResult {
    public int retCode;
    public String reason;

    public SocialResult() {
        this.retCode = 0;
        this.reason = "";
    }

    /**
     * Writes into the caller's map and replaces any existing retCode and reason entries; for
     * example, code 0 and reason "" give retCode "0" and reason "".
     */
    public void getHashMap(HashMap<String, String> map) {
        map.put("retCode", String.valueOf(getRetCode()));
        map.put("reason", getReason());
    }

    public String getReason() {
        return reason;
    }

    public int getRetCode() {
        return retCode;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public void setRetCode(int retCode) {
        this.retCode = retCode;
    }


    public String toStr() {
        HashMap<String, String> mapResult = new HashMap<String, String>();
        getHashMap(mapResult);
        return mapResult.toString();
    }
}
