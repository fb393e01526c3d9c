/*
 * Holds one process-wide list of ADParam objects. The instance is created lazily on the first
 * getInstance call and only grows through add; nothing shown here removes entries.
 */
package sdk.draw.ad;

import com.brilavan.ad.common.ADParam;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the native ads loaded while the lucky-draw page's callback is registered.
 */
public class NativeAdCache {
    public static NativeAdCache instance;
    public final List<ADParam> params = new ArrayList<>();

    /**
     * Synchronized so that two threads racing on the first call cannot each create their own
     * instance.
     */
    public static synchronized NativeAdCache getInstance() {
        if (instance == null) {
            instance = new NativeAdCache();
        }
        return instance;
    }

    public synchronized void add(ADParam param) {
        params.add(param);
    }
}
