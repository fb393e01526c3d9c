package com.brilavan.core.kinetic.api;

import android.app.Application;
import android.content.Context;

import androidx.work.Configuration;

/**
 * Forwards attach and create to DNSDK, each after the superclass call has completed. WorkManager
 * starts on demand from the configuration given here (the app's package is its default process).
 */
public class DNApplication extends Application implements Configuration.Provider {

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
    public Configuration getWorkManagerConfiguration() {
        return new Configuration.Builder().setDefaultProcessName(getPackageName()).build();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }
}
