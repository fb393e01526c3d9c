package com.brilavan.host;

import com.brilavan.core.kinetic.jni.MmChnlManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the native side of MmChnlManager (the absent native library): a channel value is
 * answered from the MMChnl sample of NativeHost.
 */
@Implements(value = MmChnlManager.class, isInAndroidSdk = false)
public class ShadowMmChnlManager {

    @Implementation
    protected static String nativeGetValue(String key) {
        return NativeHost.mmValue(key);
    }
}
