/*
 * Thin wrappers that send Runnables to the Handler from GlobalHandler.getInstance, looked up on
 * every call; postDelayed waits the given milliseconds first.
 */
package com.brilavan.core.common.utils;

import android.os.Handler;

import com.brilavan.core.common.GlobalHandler;

/**
 * Posts to the main looper through the shared GlobalHandler.
 */
public class HandlerUtil {

    public static Handler getHandler() {
        return GlobalHandler.getInstance();
    }

    public static void post(Runnable runnable) {
        getHandler().post(runnable);
    }

    public static void postDelayed(Runnable runnable, long delayMillis) {
        getHandler().postDelayed(runnable, delayMillis);
    }
}
