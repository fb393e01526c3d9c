/*
 * Reads one value from a JSONObject with a fallback, treating a null object like a missing key.
 */
package com.brilavan.core.common.utils;

import org.json.JSONObject;

public class JSONUtils {

    /**
     * The value as text (strings, numbers, booleans), or defValue when the key is missing or
     * holds an object, an array or null.
     */
    public static String getJSonValue(JSONObject jsonObject, String key, String defValue) {
        Object value = jsonObject == null ? null : jsonObject.opt(key);
        if (value instanceof String || value instanceof Number || value instanceof Boolean) {
            return value.toString();
        }
        return defValue;
    }

    /**
     * The value as int, or defValue when the key is missing or not a number.
     */
    public static int getJSonValue(JSONObject jsonObject, String key, int defValue) {
        if (jsonObject == null) {
            return defValue;
        }
        // optInt also converts numeric strings and truncates decimals, so "7" gives 7 and 3.9
        // gives 3.
        return jsonObject.optInt(key, defValue);
    }
}
