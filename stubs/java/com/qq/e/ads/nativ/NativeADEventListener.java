// Stand-in for the GDT ad SDK (com.qq.e, a vendor AAR no registry serves): native ad event callbacks.
package com.qq.e.ads.nativ;

import com.qq.e.comm.util.AdError;

/**
 * Unlike the GDT SDK, this listener has no onADStatusChanged callback.
 */
public interface NativeADEventListener {
    void onADExposed();

    void onADClicked();

    void onADError(AdError error);
}
