/*
 * Moves work onto the main thread through HandlerUtil.
 */
package com.brilavan.core.common.utils;

import android.os.Looper;

public class ThreadUtil {

    /**
     * Runs at once when called on the main thread, otherwise posts to the main looper.
     */
    public static void runOnUiThread(Runnable runnable) {
        // A thread without a looper gets null here and so posts too.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            HandlerUtil.post(runnable);
        }
    }
}
