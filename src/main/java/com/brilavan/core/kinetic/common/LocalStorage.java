/*
 * Thin static front for SPUtil that passes the fixed mark kinetic_ with every read, write,
 * contains and remove, so all keys from this class go through SPUtil under one mark. init hands
 * the Application to SPUtil.init, and each getter passes its default value through to SPUtil
 * unchanged.
 */
package com.brilavan.core.kinetic.common;

import android.app.Application;

import com.brilavan.core.common.utils.SPUtil;

public class LocalStorage {
    /**
     * Protected, so subclasses can reuse the same mark when calling SPUtil directly.
     */
    protected static final String LOCAL_STORE_MARK = "kinetic_";

    /**
     * Only forwards to SPUtil.init; none of the accessors here check that it ran.
     */
    public static void init(Application instance) {
        SPUtil.init(instance);
    }

    public static void setString(String key, String value) {
        SPUtil.setString(LOCAL_STORE_MARK, key, value);
    }

    public static String getString(String key, String defValue) {
        return SPUtil.getString(LOCAL_STORE_MARK, key, defValue);
    }

    public static void setFloat(String key, float value) {
        SPUtil.setFloat(LOCAL_STORE_MARK, key, value);
    }

    public static float getFloat(String key, float defValue) {
        return SPUtil.getFloat(LOCAL_STORE_MARK, key, defValue);
    }

    public static void setInt(String key, int value) {
        SPUtil.setInt(LOCAL_STORE_MARK, key, value);
    }

    public static int getInt(String key, int defValue) {
        return SPUtil.getInt(LOCAL_STORE_MARK, key, defValue);
    }

    public static void setLong(String key, long value) {
        SPUtil.setLong(LOCAL_STORE_MARK, key, value);
    }

    public static long getLong(String key, long defValue) {
        return SPUtil.getLong(LOCAL_STORE_MARK, key, defValue);
    }

    public static void setBoolean(String key, boolean value) {
        SPUtil.setBoolean(LOCAL_STORE_MARK, key, value);
    }

    public static boolean getBoolean(String key, boolean defValue) {
        return SPUtil.getBoolean(LOCAL_STORE_MARK, key, defValue);
    }

    public static boolean contains(String key) {
        return SPUtil.contains(LOCAL_STORE_MARK, key);
    }

    public static void remove(String key) {
        SPUtil.remove(LOCAL_STORE_MARK, key);
    }

}
