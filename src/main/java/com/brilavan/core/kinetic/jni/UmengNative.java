/*
 * Lazily initialises the UMeng analytics helper and sends events through it. Each event call first
 * tries init. init sets the flag only after a successful initCommon, so a failed attempt is
 * retried on the next call, and events are dropped until one succeeds.
 */
package com.brilavan.core.kinetic.jni;

import com.brilavan.core.kinetic.api.CoreManager;
import com.brilavan.tj.umeng.UMengCommonUtil;

import java.util.Map;

public final class UmengNative {

    public static boolean initialized = false;

    public static void init() {
        // initialized stays false if initCommon throws, so later calls try again.
        if (initialized) return;
        try {
            UMengCommonUtil.initCommon(CoreManager.getInstance().getApplication());
            initialized = true;
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    public static void event(String eventId) {
        try {
            init();
            // Skips the event while initialisation has not yet succeeded.
            if (initialized) {
                UMengCommonUtil.event(eventId);
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    public static void event(String eventId, Map<String, Object> eventValues) {
        try {
            init();
            if (initialized) {
                UMengCommonUtil.eventMap(eventId, eventValues);
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }
}
