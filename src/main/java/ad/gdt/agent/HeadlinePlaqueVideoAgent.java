/*
 * Gives Headline full-screen video interstitials their own load, open and close entry points. Each
 * passes the ADParam unchanged to the inherited loadAd, openAd and closeAd, and the constructor
 * only sets the log tag.
 */
package ad.gdt.agent;

import com.brilavan.ad.common.ADContainer;
import com.brilavan.ad.common.ADParam;

/**
 * Headline full-screen video interstitials ("plaqueVideo"), shown full screen under that name.
 */
public class HeadlinePlaqueVideoAgent extends HeadlineAgent {

    public HeadlinePlaqueVideoAgent() {
        logTag = "HeadlinePlaqueVideoAgent";
    }

    public void loadPlaqueVideo(ADParam adParam) {
        loadAd(adParam);
    }

    public void openPlaqueVideo(ADParam adParam, ADContainer container) {
        openAd(adParam, container, "plaqueVideo");
    }

    public void closePlaqueVideo(ADParam adParam) {
        closeAd(adParam);
    }
}
