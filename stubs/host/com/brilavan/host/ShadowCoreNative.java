package com.brilavan.host;

import com.brilavan.core.kinetic.jni.CoreNative;

import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the native side of CoreNative (the absent native library): init and the update
 * calls deliver the sample configuration of NativeHost, the getters answer from it (a config value
 * from MMChnl, the game config and its items from GameCfg.json, null for an unknown key), the word
 * filter masks the words of FILTERED_WORDS, and the natives that only tell the game something are
 * logged. Natives not named here answer their default.
 */
@Implements(value = CoreNative.class, isInAndroidSdk = false)
public class ShadowCoreNative {
    /** The sample word list of the word filter. */
    static final String[] FILTERED_WORDS = {"idiot", "cheat"};

    @Implementation
    protected static void init() {
        NativeHost.log("CoreNative.init");
        NativeHost.deliver(NativeHost.MM);
        NativeHost.deliver(NativeHost.AD);
        NativeHost.deliver(NativeHost.XYX);
    }

    @Implementation
    protected static String nativeGetADCfg() {
        return NativeHost.adCfg;
    }

    @Implementation
    protected static String nativeGetXYXCfg() {
        return NativeHost.xyxCfg;
    }

    @Implementation
    protected static String nativeGetMMChl() {
        return NativeHost.mmChnl;
    }

    @Implementation
    protected static String nativeGetConfigValue(String name) {
        return NativeHost.mmValue(name);
    }

    @Implementation
    protected static String nativeGetGameCfg() {
        return NativeHost.gameCfg;
    }

    @Implementation
    protected static String nativeGameCfg(String name) {
        try {
            return new JSONObject(NativeHost.gameCfg).optString(name, null);
        } catch (JSONException e) {
            return null;
        }
    }

    @Implementation
    protected static String nativeWordFilter(String words) {
        for (String word : FILTERED_WORDS) {
            words = words.replace(word, "*".repeat(word.length()));
        }
        return words;
    }

    @Implementation
    protected static void nativeUpdateADCfg() {
        NativeHost.log("CoreNative.nativeUpdateADCfg");
        NativeHost.deliver(NativeHost.AD);
    }

    @Implementation
    protected static void nativeUpdateXYXCfg() {
        NativeHost.log("CoreNative.nativeUpdateXYXCfg");
        NativeHost.deliver(NativeHost.XYX);
    }

    @Implementation
    protected static void nativeUpdateMMChl() {
        NativeHost.log("CoreNative.nativeUpdateMMChl");
        NativeHost.deliver(NativeHost.MM);
    }

    @Implementation
    protected static void updateMMData() {
        NativeHost.log("CoreNative.updateMMData");
        NativeHost.deliver(NativeHost.MM);
    }

    @Implementation
    protected static void forceUpdateMMData() {
        NativeHost.log("CoreNative.forceUpdateMMData");
        NativeHost.deliver(NativeHost.MM);
    }

    @Implementation
    protected static void nativeInitNetMMC() {
        NativeHost.log("CoreNative.nativeInitNetMMC");
        NativeHost.deliver(NativeHost.MM);
    }

    @Implementation
    protected static void nativeSetActive(int active) {
        NativeHost.log("CoreNative.nativeSetActive " + active);
    }

    @Implementation
    protected static void exposure(String type, String packageName) {
        NativeHost.log("CoreNative.exposure " + type + " " + packageName);
    }

    @Implementation
    protected static void nativeRewardFunc(String param) {
        NativeHost.log("CoreNative.nativeRewardFunc " + param);
    }

    @Implementation
    protected static void nativeJumpFunc(String param) {
        NativeHost.log("CoreNative.nativeJumpFunc " + param);
    }

    @Implementation
    protected static void gameExit() {
        NativeHost.log("CoreNative.gameExit");
    }
}
