/*
 * Initialises the Headline SDK at most once, as init skips the call once HeadlineAd reports it is
 * initialised. No empty-id check is made, so the first id passed wins.
 */
package ad.gdt.agent;

import com.brilavan.ad.common.SDKManager;
import com.headline.ads.HeadlineAd;

/**
 * Initialises the Headline SDK once, with the application and the ad source's app id.
 */
public class HeadlineInitAgent {
    /**
     * Created on the first getInstance call, without locking; it holds no state.
     */
    public static HeadlineInitAgent instance;

    public static HeadlineInitAgent getInstance() {
        if (instance == null) {
            instance = new HeadlineInitAgent();
        }
        return instance;
    }

    public void init(String appId) {
        if (!HeadlineAd.isInitialized()) {
            HeadlineAd.init(SDKManager.getInstance().getApplication(), appId);
        }
    }
}
