/*
 * Base for ad network adapters: subclasses must implement loading, opening, closing and checking
 * ads, naming themselves and loading a source config. init and the application and activity
 * lifecycle hooks have default bodies, with init returning true.
 */
package com.brilavan.ad.common;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.brilavan.ad.nat.NativeAdData;

public abstract class BaseAdapter {

    abstract public void loadAD(ADParam param);
    abstract public void openAD(ADParam param, ADContainer container);
    abstract public void closeAD(ADParam param);
    abstract public String getName();
    /**
     * Returns null unless a subclass overrides it.
     */
    public NativeAdData getNativeAd(ADParam param){
        return null;
    }

    abstract public void checkAD(ADParam param);

    abstract public void loadAdSource(ADSourceParam param);

    public boolean init(Activity activity) {
        return true;
    }

    public void applicationAttachBaseContext(Application application,Context base){}
    public void applicationOnCreate(Application application){};
    public void onStart(){}
    public void onRestart(){}
    public void onNewIntent(Intent intent){}
    public void onResume(){}
    public void onPause(){}
    public void onDestroy(){}
    public void onActivityResult(int requestCode, int resultCode, Intent data){}
    /**
     * Returns false unless a subclass overrides it.
     */
    public boolean onBackPressed(){return false;}








}
