/*
 * Starts the app. onCreate applies full screen, shows the configured splash view, initialises
 * DNSDK and forwards onCreate, then schedules the splash ad if the config enables one. The other
 * lifecycle callbacks call super and then forward the same arguments to DNSDK.
 */
package com.brilavan.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.brilavan.ad.common.SplashADManager;
import com.brilavan.core.common.utils.HandlerUtil;
import com.brilavan.core.kinetic.api.DNConfig;
import com.brilavan.core.kinetic.api.DNSDK;
import com.brilavan.core.kinetic.config.ConfigVigame;
import com.qq.e.base.IStart;

/**
 * The app's launcher, doing the host game's part of the start: it shows the SDK's splash, starts
 * the SDK, opens the startup splash ad when the config asks for one (after DelaySplashAD ms) and
 * forwards its lifecycle to DNSDK.
 */
public class LauncherActivity extends Activity implements IStart {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ConfigVigame config = ConfigVigame.getInstance();
        config.setFullScreen(this);
        // A null view skips setContentView, so the activity keeps its default content.
        View splash = config.createSplashView(this, config.isBlackFirst());
        if (splash != null) {
            setContentView(splash);
        }
        // DNSDK is initialised with a default-built config before activityOnCreate is forwarded.
        DNSDK.init(this, new DNConfig.Builder().build());
        DNSDK.activityOnCreate(this);
        if (config.isWithSplashAD()) {
            // The splash ad opens only after the configured delay, in milliseconds, once onCreate
            // has returned.
            HandlerUtil.postDelayed(() -> SplashADManager.getInstance().openSplash(), config.getDelaySplashAD());
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Forwarded after super, so the activity's own resume has already happened.
        DNSDK.activityOnResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        DNSDK.activityOnPause(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        DNSDK.onActivityResult(this, requestCode, resultCode, data);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        DNSDK.onNewIntent(this, intent);
    }
}
