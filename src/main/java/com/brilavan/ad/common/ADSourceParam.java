/*
 * Holds an ad source's settings as a string map and fills it from JSON. parse() flattens a JSON
 * object into a map and keeps it only if it has an "appid" key. get() and the named getters return
 * an empty string for absent keys or before any map is set.
 */
package com.brilavan.ad.common;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ADSourceParam {

    public HashMap<String, String> params = null;

    public ADSourceParam() {

    }
    public ADSourceParam(HashMap<String, String> params) {
        this.params = params;
    }

    public String get(String key) {
        String ret = null;
        if (params != null) {
            ret = params.get(key);
        }
        if (ret==null) ret = "";
        return ret;
    }

    public String getPlatformName() {
        return get("name");
    }

    public String getAppId() {
        return get("appid");
    }

    public String getAppKey() {
        return get("appkey");
    }

    /**
     * Returns false and leaves params unchanged when the JSON is invalid or lacks appid, since
     * parseMap then gives a map without that key.
     */
    public boolean parse(String jsonStr) {
        boolean ret = false;
        HashMap<String,String> map = parseMap(jsonStr);
        if (map.containsKey("appid")) {
            params = map;
            ret = true;
        }

        return ret;
    }

    /**
     * Any JSONException stops parsing, prints the error and returns the entries read so far;
     * invalid JSON yields an empty map, never null.
     */
    public HashMap<String, String> parseMap(String jsonStr) {
        HashMap<String,String> map = new HashMap<String,String>();
        try {
            JSONObject json = new JSONObject( jsonStr);
            JSONArray names = json.names();
            // names() is null for an empty object
            if (names != null) {
                for (int i = 0; i < names.length(); i++) {
                    map.put( names.getString(i), json.getString(names.getString(i)));
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return map;
    }

}
