package ad.gdt.agent;

import com.brilavan.ad.common.ADContainer;
import com.brilavan.ad.common.ADParam;

/**
 * Headline native splash, banner and plaque: loaded as native data, opened by putting the ad's view
 * under the type's name.
 */
public class HeadlineNativeAgent extends HeadlineAgent {

    public HeadlineNativeAgent() {
        logTag = "HeadlineNativeAgent";
    }

    public void loadNatSplash(ADParam adParam) {
        loadAd(adParam);
    }

    public void loadNatBanner(ADParam adParam) {
        loadAd(adParam);
    }

    public void loadNatPlaque(ADParam adParam) {
        loadAd(adParam);
    }

    public void openNatSplash(ADParam adParam, ADContainer container) {
        openAd(adParam, container, "natSplash");
    }

    public void openNatBanner(ADParam adParam, ADContainer container) {
        openAd(adParam, container, "natBanner");
    }

    public void openNatPlaque(ADParam adParam, ADContainer container) {
        openAd(adParam, container, "natPlaque");
    }

    public void closeNatSplash(ADParam adParam) {
        closeAd(adParam);
    }

    public void closeNatBanner(ADParam adParam) {
        closeAd(adParam);
    }

    public void closeNatPlaque(ADParam adParam) {
        closeAd(adParam);
    }
}
