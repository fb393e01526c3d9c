/*
 * Copies four view ids from the mediation library's R class into constants, so callers reach the
 * page's views through this one class.
 */
package sdk.draw.res;

import com.brilavan.mediation.ad.manager.R;

/**
 * The view ids of the lucky-draw page's layout that WbWebDraw looks up.
 */
public class Ids {
    public static final int img_back = R.id.img_back;
    public static final int img_close = R.id.img_close;
    public static final int tv_tittle = R.id.tv_tittle;
    public static final int webViewContainer = R.id.webViewContainer;
}
