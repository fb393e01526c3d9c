/*
 * Binds the shared ModelAdAgent flow to Qpay. newAd builds a QpayAd from the param's code and
 * type, and the per-placement load, open and close methods forward to loadAd, openAd and closeAd.
 * Only openIcon does more: it sizes and places the ad's view from the param before the shared open
 * adds it.
 */
package ad.gdt.agent;

import android.widget.FrameLayout;

import com.brilavan.ad.common.ADContainer;
import com.brilavan.ad.common.ADParam;
import com.qpay.ads.QpayAd;

import adstub.PlaceholderAd;

/**
 * Qpay house ads keyed by ADParam id (ModelAdAgent): msg, icon/miniVideo, banner, plaque, plaqueVideo
 * and video, each opened under the ad's type.
 */
public class QpayAgent extends ModelAdAgent<QpayAd> {

    public QpayAgent() {
        // The log tag is passed as it stands.
        super("VigameNewAgent");
    }

    @Override
    protected QpayAd newAd(String code, String type, PlaceholderAd.Listener listener) {
        return new QpayAd(code, type, listener);
    }

    public void loadMsg(ADParam adParam) {
        loadAd(adParam);
    }

    public void loadIcon(ADParam adParam) {
        loadAd(adParam);
    }

    public void loadBanner(ADParam adParam) {
        loadAd(adParam);
    }

    public void loadPlaque(ADParam adParam) {
        loadAd(adParam);
    }

    public void loadPlaqueVideo(ADParam adParam) {
        loadAd(adParam);
    }

    public void loadVideo(ADParam adParam) {
        loadAd(adParam);
    }

    public void openMsg(ADParam adParam, ADContainer container) {
        openAd(adParam, container, "msg");
    }

    /**
     * icon and miniVideo share this path; each goes under its own type's name, at the width, height,
     * x and y that the open wrote into the param.
     */
    public void openIcon(ADParam adParam, ADContainer container) {
        QpayAd ad = ads.get(adParam.getId());
        // These are the same checks openAd makes. When one fails the view is left untouched and
        // openAd below reports the failure.
        if (ad != null && container != null && container.getActivity() != null && ad.getView(container.getActivity()) != null) {
            // The values are used as given. For example, width 200, height 120, x 40 and y 100
            // give a 200 by 120 view whose margins, honoured by a FrameLayout parent, offset it 40
            // right and 100 down.
            FrameLayout.LayoutParams at = new FrameLayout.LayoutParams(adParam.getIntValue("width"), adParam.getIntValue("height"));
            at.leftMargin = adParam.getIntValue("x");
            at.topMargin = adParam.getIntValue("y");
            // getView is called again here and again in openAd, so these params reach the view
            // that openAd adds only if the ad returns the same view each time.
            ad.getView(container.getActivity()).setLayoutParams(at);
        }
        // The container name is the type itself, for example "icon" or "miniVideo".
        openAd(adParam, container, adParam.getType());
    }

    public void openBanner(ADParam adParam, ADContainer container) {
        openAd(adParam, container, "banner");
    }

    public void openPlaque(ADParam adParam, ADContainer container) {
        openAd(adParam, container, "plaque");
    }

    public void openPlaqueVideo(ADParam adParam, ADContainer container) {
        openAd(adParam, container, "plaqueVideo");
    }

    public void openVideo(ADParam adParam, ADContainer container) {
        openAd(adParam, container, "video");
    }

    public void closeMsg(ADParam adParam) {
        closeAd(adParam);
    }

    public void closeIcon(ADParam adParam) {
        closeAd(adParam);
    }

    public void closeBanner(ADParam adParam) {
        closeAd(adParam);
    }
}
