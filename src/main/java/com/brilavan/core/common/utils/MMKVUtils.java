/*
 * Typed get and put calls on one SharedPreferences file, looked up again on every call through
 * Utils.getContext, so Utils.setContext must run before the first call. Puts use apply, which
 * changes memory at once and writes to disk in the background; the nested MMKV object forwards
 * putString to the same statics.
 */
package com.brilavan.core.common.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.brilavan.core.kinetic.common.param.Utils;

/**
 * Key-value store on SharedPreferences (MMKV's native library does not load here). The context
 * is the one handed to Utils.setContext at start.
 */
public class MMKVUtils {
    /**
     * Any code opening this file name reads and writes the same values.
     */
    private static final String STORE_NAME = "mmkv.default";

    /**
     * Same store as the static accessors.
     */
    public static class MMKV {
        public void putString(String key, String value) {
            MMKVUtils.putString(key, value);
        }
    }

    private static final MMKV mmkv = new MMKV();

    public static MMKV getMMKV() {
        return mmkv;
    }

    private static SharedPreferences sp() {
        return Utils.getContext().getSharedPreferences(STORE_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Reading a key stored with another type throws ClassCastException, as SharedPreferences does.
     */
    public static int getInt(String key, int defValue) {
        return sp().getInt(key, defValue);
    }

    public static void putInt(String key, int value) {
        sp().edit().putInt(key, value).apply();
    }

    public static long getLong(String key, long defValue) {
        return sp().getLong(key, defValue);
    }

    public static void putLong(String key, long value) {
        sp().edit().putLong(key, value).apply();
    }

    public static String getString(String key, String defValue) {
        return sp().getString(key, defValue);
    }

    public static void putString(String key, String value) {
        sp().edit().putString(key, value).apply();
    }

    public static boolean getBoolean(String key, boolean defValue) {
        return sp().getBoolean(key, defValue);
    }

    public static void putBoolean(String key, boolean value) {
        sp().edit().putBoolean(key, value).apply();
    }
}
