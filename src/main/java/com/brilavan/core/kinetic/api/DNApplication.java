package com.brilavan.core.kinetic.api;

import android.app.Application;
import android.content.Context;

/**
 * Forwards attach and create to DNSDK, each after the superclass call has completed.
 */
public class DNApplication extends Application {

    @Override
    public void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        DNSDK.applicationAttachBaseContext(this, base);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        DNSDK.applicationOnCreate(this);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }
}
