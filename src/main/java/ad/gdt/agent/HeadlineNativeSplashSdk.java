/*
 * A singleton HeadlineSplashSdk whose constructor only changes adType to "natSplash", so the
 * inherited openSplashAd asks the Headline SDK for that type.
 */
package ad.gdt.agent;

/**
 * The launch splash from a Headline native ad ("natSplash"), shown like HeadlineSplashSdk's.
 */
public class HeadlineNativeSplashSdk extends HeadlineSplashSdk {
    /**
     * This field hides the parent's static instance, so HeadlineSplashSdk.getInstance() and this
     * getInstance() keep two separate singletons.
     */
    public static HeadlineNativeSplashSdk instance;

    public HeadlineNativeSplashSdk() {
        adType = "natSplash";
    }

    public static HeadlineNativeSplashSdk getInstance() {
        if (instance == null) {
            instance = new HeadlineNativeSplashSdk();
        }
        return instance;
    }
}
