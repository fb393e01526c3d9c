/*
 * Adds msg entry points to HeadlineAgent. All loads go through loadAd and all closes through
 * closeAd, so the opens differ only by container key.
 */
package ad.gdt.agent;

import com.brilavan.ad.common.ADContainer;
import com.brilavan.ad.common.ADParam;

/**
 * Headline native ("msg") ads: loaded as native data, opened as msg, banner, splash or plaque by
 * putting the ad's view under that name.
 */
public class HeadlineMsgAgent extends HeadlineAgent {

    public HeadlineMsgAgent() {
        // Replaces logTag after the HeadlineAgent constructor has run.
        logTag = "HeadlineMsgAgent";
    }

    public void loadMsg(ADParam adParam) {
        loadAd(adParam);
    }

    public void openMsgBanner(ADParam adParam, ADContainer container) {
        openAd(adParam, container, "banner");
    }

    /**
     * No matching close is declared here; the inherited closeSplash runs the same closeAd.
     */
    public void openMsgSplash(ADParam adParam, ADContainer container) {
        openAd(adParam, container, "splash");
    }

    public void openMsgPlaque(ADParam adParam, ADContainer container) {
        openAd(adParam, container, "plaque");
    }

    public void openMsg(ADParam adParam, ADContainer container) {
        openAd(adParam, container, "msg");
    }

    public void closeMsgBanner(ADParam adParam) {
        closeAd(adParam);
    }

    public void closeMsgPlaque(ADParam adParam) {
        closeAd(adParam);
    }

    public void closeMsg(ADParam adParam) {
        closeAd(adParam);
    }
}
