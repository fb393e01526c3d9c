// Stand-in for the GDT ad SDK (com.qq.e, a vendor AAR no registry serves): native (self-rendered) load callbacks.
package com.qq.e.ads.nativ;

import com.qq.e.comm.util.AdError;

import java.util.List;

public interface NativeADUnifiedListener {
    void onADLoaded(List<NativeUnifiedADData> ads);

    void onNoAD(AdError error);
}
