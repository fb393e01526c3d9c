/*
 * Reads channel values from native code and relays channel-change notifications from native code
 * to a single Java listener.
 */
package com.brilavan.core.kinetic.jni;

import com.brilavan.core.kinetic.api.CoreManager;

public final class MmChnlManager {
    public interface MMChnlChangeListener {
        void onChanged();
    }

    public static native String nativeGetValue(String key);

    public static MMChnlChangeListener changeListener;

    public static void setMMChnlChangeListener(MMChnlChangeListener listener) {
        changeListener = listener;
    }

    /**
     * Returns "" when the native layer is disabled in CoreManager or when it returns null, so
     * callers never see null.
     */
    public static String getValueForKey(String key) {
        String ret = "";
        if (CoreManager.getInstance().isNativeEnable()) {
            String r = nativeGetValue(key);
            if (r != null)
                ret = r;
        }
        return ret;
    }

    public static String getCLogin() {
        return getValueForKey("clogin");
    }


    public static void updateMMConfig() {
        // Delegates to CoreNative.updateMMData.
        CoreNative.updateMMData();
    }

    public static void onMMChnlChanged() {
        // Read once into a local before the null check; with no listener the change is ignored.
        MMChnlChangeListener listener = changeListener;
        if (null != listener) {
            listener.onChanged();
        }
    }

}
