/*
 * Copies the draw page's layout id from the library's R class into a constant.
 */
package sdk.draw.res;

import com.brilavan.mediation.ad.manager.R;

/**
 * The lucky-draw page's layout (RelativeLayout root) that WbWebDraw inflates.
 */
public class Layouts {
    public static final int wb_web_draw_layout = R.layout.wb_web_draw_layout;
}
