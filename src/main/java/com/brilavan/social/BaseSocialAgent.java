/*
 * Base class for one social platform integration, identified by a SocialDef type from getType.
 * Subclasses must provide login, logout, state checks, results, user-info updates, friend
 * requests, sharing and onActivityResult. Optional features such as invite, base info, appid and
 * mini programs default to doing nothing, false or null. The Activity lifecycle hooks are empty,
 * so a host can forward every callback to any agent.
 */
package com.brilavan.social;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.widget.Toast;

import com.brilavan.core.kinetic.api.CoreManager;

import java.util.HashMap;

public abstract class BaseSocialAgent {
    public abstract int getType();
    public void setUserInfo(HashMap<String,String> userInfo){}

    /**
     * The default does nothing and never runs initedRun, so agents whose callers wait on it must
     * override.
     */
    public void init(Context context,final Runnable initedRun){
    }

    public abstract void login(SocialResultCallback callback);

    public abstract void logout();
    public abstract boolean isLogined();
    public abstract boolean isInited();
    public abstract boolean isSupport();

    public abstract SocialResult getLoginResult();
    public abstract SocialResult getUserInfo();
    public abstract void updateUserInfo(SocialResultCallback callback,int pType);
    public abstract void updateUserInfo(SocialResultCallback callback);

    /**
     * Returns a boxed false by default, which matches the invite overloads below doing nothing.
     */
    public Boolean inviteEnable(){
        return false;
    }
    public void invite(HashMap<String,String> paramMap){}
    public void invite(HashMap<String,String> paramMap,SocialResultCallback callback){}

    public abstract void askPeopleForSomething(int gameID, String[] friendIds, String label, String content, SocialResultCallback callback);
    public abstract void share(HashMap<String, String> paramMap, SocialResultCallback callback);

    public void openApplication(){}
    /**
     * Like getBaseInfo, defaults to null, so callers must handle a null result.
     */
    public String getAppid() {
        return null;
    }
    public void login(int pType, SocialResultCallback callback){}
    public HashMap<String, String> getBaseInfo() {
        return null;
    }
    public void launchMiniProgram(String userName, String path) {}


    public void showText(String str){
        // Shows a short toast using the context held by CoreManager, not any Activity passed in.
        Toast.makeText(CoreManager.getInstance().getContext(),str, Toast.LENGTH_SHORT).show();
    }

    public void onCreate(Activity activity){

    }
    public void onResume(Activity activity){

    }
    public void onPause(Activity activity){

    }
    public void onDestroy(Activity activity){

    }

    public void onStart(Activity activity){

    }
    public void onStop(Activity activity){

    }
    public void onRestart(Activity activity){

    }
    public void onConfigurationChanged(Activity activity, Configuration newConfig){

    }
    public void onNewIntent(Activity activity, Intent intent){

    }
    public void onSaveInstanceState(Activity activity, Bundle outState){

    }
    /**
     * This is the only lifecycle hook declared abstract, so every agent must handle activity
     * results.
     */
    public abstract void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data);
}
