/*
 * Single-method callback through which an agent delivers a SocialResult.
 */
package com.brilavan.social;

public interface SocialResultCallback {
    void onResult(SocialResult result);
}
