/*
 * Creates and draws a native ad view; ADRender.render calls renderAdView.
 */
package com.brilavan.ad.common;

public interface NativeRender {
    public void createView();
    public void renderAdView();
}
