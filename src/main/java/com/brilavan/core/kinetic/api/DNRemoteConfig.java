/*
 * A singleton facade over MmChnlManager. It exposes the remote channel config's values by key and
 * wraps a completion listener as a channel-change listener.
 */
package com.brilavan.core.kinetic.api;

import com.brilavan.core.common.pattern.SingletonParent;
import com.brilavan.core.kinetic.jni.MmChnlManager;

public final class DNRemoteConfig extends SingletonParent {

    public interface OnFetchCompleteListener {
        void onFetchComplete();
    }

    public static DNRemoteConfig getInstance() {
        return (DNRemoteConfig) SingletonParent.getInstance(DNRemoteConfig.class);
    }

    /**
     * The listener is only dereferenced when a change fires, so passing null fails at that point
     * rather than here.
     */
    public void setOnNewConfigFetched(final OnFetchCompleteListener listener) {
        MmChnlManager.setMMChnlChangeListener(new MmChnlManager.MMChnlChangeListener() {
            @Override
            public void onChanged() {
                listener.onFetchComplete();
            }
        });
    }

    /**
     * Reads the same key store that CoreManager uses for its activity, notice and rank URLs.
     */
    public String getConfigValue(String key) {
        return MmChnlManager.getValueForKey(key);
    }

}
