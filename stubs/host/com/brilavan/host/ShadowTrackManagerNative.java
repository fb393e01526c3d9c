package com.brilavan.host;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the native side of TrackManagerNative (the absent native library): its init only
 * tells the game's core that tracking starts, so it is logged.
 */
@Implements(className = "com.brilavan.track.TrackManagerNative", isInAndroidSdk = false)
public class ShadowTrackManagerNative {

    @Implementation
    protected static void init() {
        NativeHost.log("TrackManagerNative.init");
    }
}
