package com.brilavan.host;

import com.brilavan.core.kinetic.jni.ADNative;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the ad part of the host game's native core: Java bodies for the ADNative natives
 * whose answer the SDK needs (robolectric.properties `shadows=`); the work is in AdHost. The
 * other natives answer their defaults.
 */
@Implements(ADNative.class)
public class ShadowADNative {
    @Implementation
    protected static void init() {
        NativeHost.log("init");
    }

    @Implementation
    protected static void loadAllAD() {
        AdHost.loadAllAD();
    }

    @Implementation
    protected static int loadAD(String type) {
        return AdHost.loadAD(type);
    }

    @Implementation
    protected static int loadAD3(String type, int useCache, int useSequence) {
        return AdHost.loadAD(type);
    }

    @Implementation
    protected static void closeAD(String type) {
        AdHost.closeAD(type);
    }

    @Implementation
    protected static String getADCache(String type, int width, int height, int left, int top, int inherit) {
        return AdHost.getADCache(type);
    }

    @Implementation
    protected static boolean isADReady(String type) {
        return AdHost.isADReady(type);
    }

    @Implementation
    protected static boolean isAdOpen(String type) {
        return AdHost.isAdOpen(type);
    }

    @Implementation
    protected static boolean isAdPositionExist(String type) {
        return AdHost.isAdPositionExist(type);
    }

    @Implementation
    protected static String nativegetPositionType(String positionName) {
        return AdHost.getPositionType(positionName);
    }

    @Implementation
    protected static String getStrategyName(String type) {
        return AdHost.getStrategyName(type);
    }

    @Implementation
    protected static boolean nativeIsAwakenADSuitable() {
        return true;
    }

    @Implementation
    protected static void nativeSetSourceItemStatus(int source, int status) {
        AdHost.setSourceItemStatus(source, status);
    }

    @Implementation
    protected static void nativeLockStatusChange(int status, int showAd) {
        AdHost.setLockStatus(status, showAd);
    }

    @Implementation
    protected static void nativeOpenResult(int module, int result) {
        NativeHost.log("nativeOpenResult " + module + " " + result);
    }

    @Implementation
    protected static void nativeOnAdClicked(int source) {
        NativeHost.log("nativeOnAdClicked " + source);
    }

    @Implementation
    protected static void nativeEventChanged(String eventJson) {
        NativeHost.log("nativeEventChanged " + eventJson);
    }

    @Implementation
    protected static void openedBanner() {
        NativeHost.log("openedBanner");
    }
}
