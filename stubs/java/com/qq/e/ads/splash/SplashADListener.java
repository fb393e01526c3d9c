// Stand-in for the GDT ad SDK (com.qq.e, a vendor AAR no registry serves): splash callbacks.
package com.qq.e.ads.splash;

import com.qq.e.comm.util.AdError;

/**
 * Unlike the GDT SDK, this listener has no onADPresent or onADTick callback.
 */
public interface SplashADListener {
    void onADLoaded(long expireTimestamp);

    void onNoAD(AdError error);

    void onADExposure();

    void onADClicked();

    void onADDismissed();
}
