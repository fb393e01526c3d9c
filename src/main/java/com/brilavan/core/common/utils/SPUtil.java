/*
 * Typed get, set, contains and remove on named SharedPreferences files, each call opening its file
 * by name. Different names are separate files, so one key under two names holds two values. Sets
 * use apply: memory changes at once and the disk write follows in the background.
 */
package com.brilavan.core.common.utils;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import com.brilavan.core.kinetic.common.param.Utils;

/**
 * SharedPreferences by file name. Until init is called the context handed to Utils is used.
 */
public class SPUtil {
    /**
     * The Application from init; once set it takes precedence over Utils' context.
     */
    private static Context context;

    public static void init(Application application) {
        context = application;
    }

    private static SharedPreferences sp(String name) {
        // With neither context set, ctx is null and getSharedPreferences throws
        // NullPointerException.
        Context ctx = context != null ? context : Utils.getContext();
        return ctx.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public static void setString(String name, String key, String value) {
        sp(name).edit().putString(key, value).apply();
    }

    public static String getString(String name, String key, String defValue) {
        return sp(name).getString(key, defValue);
    }

    public static void setFloat(String name, String key, float value) {
        sp(name).edit().putFloat(key, value).apply();
    }

    public static float getFloat(String name, String key, float defValue) {
        return sp(name).getFloat(key, defValue);
    }

    public static void setInt(String name, String key, int value) {
        sp(name).edit().putInt(key, value).apply();
    }

    /**
     * Reading a key stored with another type throws ClassCastException, as SharedPreferences does.
     */
    public static int getInt(String name, String key, int defValue) {
        return sp(name).getInt(key, defValue);
    }

    public static void setLong(String name, String key, long value) {
        sp(name).edit().putLong(key, value).apply();
    }

    public static long getLong(String name, String key, long defValue) {
        return sp(name).getLong(key, defValue);
    }

    public static void setBoolean(String name, String key, boolean value) {
        sp(name).edit().putBoolean(key, value).apply();
    }

    public static boolean getBoolean(String name, String key, boolean defValue) {
        return sp(name).getBoolean(key, defValue);
    }

    public static boolean contains(String name, String key) {
        return sp(name).contains(key);
    }

    public static void remove(String name, String key) {
        sp(name).edit().remove(key).apply();
    }
}
