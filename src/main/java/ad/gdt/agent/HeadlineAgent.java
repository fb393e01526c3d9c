/*
 * Maps each ad type's load, open and close onto the shared loadAd, openAd and closeAd inherited
 * from ModelAdAgent. Each open passes the container key for its type. newAd supplies a HeadlineAd
 * for a code, a type and a listener. Subclasses add further entry points that reuse the same three
 * calls and replace logTag.
 */
package ad.gdt.agent;

import com.brilavan.ad.common.ADContainer;
import com.brilavan.ad.common.ADParam;
import com.headline.ads.HeadlineAd;

import adstub.PlaceholderAd;

/**
 * Headline ads keyed by ADParam id: splash, plaque, banner, yuans and video here; the msg, native and
 * plaque-video agents reuse loadAd, openAd and closeAd (ModelAdAgent).
 */
public class HeadlineAgent extends ModelAdAgent<HeadlineAd> {

    public HeadlineAgent() {
        super("HeadlineAgent");
    }

    @Override
    protected HeadlineAd newAd(String code, String type, PlaceholderAd.Listener listener) {
        return new HeadlineAd(code, type, listener);
    }

    /**
     * Every load is the same loadAd call; the types differ only at open time.
     */
    public void loadSplash(ADParam adParam) {
        loadAd(adParam);
    }

    public void loadPlaque(ADParam adParam) {
        loadAd(adParam);
    }

    public void loadBanner(ADParam adParam) {
        loadAd(adParam);
    }

    public void loadYuans(ADParam adParam) {
        loadAd(adParam);
    }

    public void loadVideo(ADParam adParam) {
        loadAd(adParam);
    }

    /**
     * The opens differ only by the container key: splash, plaque, banner, yuans or video.
     */
    public void openSplashAd(ADParam adParam, ADContainer container) {
        openAd(adParam, container, "splash");
    }

    public void openPlaque(ADParam adParam, ADContainer container) {
        openAd(adParam, container, "plaque");
    }

    public void openBanner(ADParam adParam, ADContainer container) {
        openAd(adParam, container, "banner");
    }

    public void openYuans(ADParam adParam, ADContainer container) {
        openAd(adParam, container, "yuans");
    }

    public void openVideo(ADParam adParam, ADContainer container) {
        openAd(adParam, container, "video");
    }

    /**
     * Every close is the same closeAd call for the item's id.
     */
    public void closeSplash(ADParam adParam) {
        closeAd(adParam);
    }

    public void closePlaque(ADParam adParam) {
        closeAd(adParam);
    }

    public void closeBanner(ADParam adParam) {
        closeAd(adParam);
    }

    public void closeYuans(ADParam adParam) {
        closeAd(adParam);
    }

    public void closeVideo(ADParam adParam) {
        closeAd(adParam);
    }
}
