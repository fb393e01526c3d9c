// Stand-in for the GDT ad SDK (com.qq.e, a vendor AAR no registry serves): loads native ads. A load fills
// with the asked number of ads (callbacks on the main looper).
package com.qq.e.ads.nativ;

import android.content.Context;

import com.qq.e.comm.managers.GDTAdSdk;
import com.qq.e.comm.util.AdError;

import java.util.ArrayList;
import java.util.List;

public class NativeUnifiedAD {
    private final Context context;
    private final String posId;
    private final NativeADUnifiedListener listener;

    public NativeUnifiedAD(Context context, String posId, NativeADUnifiedListener listener) {
        this.context = context;
        this.posId = posId;
        this.listener = listener;
    }

    public void loadData(final int count) {
        GDTAdSdk.post(new Runnable() {
            @Override
            public void run() {
                AdError error = GDTAdSdk.checkLoad(posId);
                if (error != null) {
                    listener.onNoAD(error);
                    return;
                }
                List<NativeUnifiedADData> ads = new ArrayList<>();
                // Always delivers exactly count ads, numbered from 1, where the GDT SDK may
                // deliver fewer.
                for (int i = 1; i <= count; i++) {
                    ads.add(new NativeUnifiedADData(context, posId, i));
                }
                listener.onADLoaded(ads);
            }
        });
    }
}
