/*
 * Forwards native video closes to splashAgent.closeVideo, which clears the video entries kept
 * there. Without a splashAgent it only marks the item closed.
 */
package ad.gdt.agent;

import com.brilavan.ad.common.ADParam;

/**
 * Native video is loaded and shown by the splash agent (GDTAdapter), so its close goes there.
 */
public class GdtNativeVideoAgent {
    /**
     * Set from outside; null is handled by closeNatVideo.
     */
    public GdtSplashAgent splashAgent;

    public GdtNativeVideoAgent() {
    }

    public void closeNatVideo(ADParam adParam) {
        if (splashAgent != null) {
            splashAgent.closeVideo(adParam);
        } else {
            adParam.setStatusClosed();
        }
    }
}
