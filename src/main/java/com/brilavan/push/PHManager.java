/*
 * Stores the Application from either application hook, ignoring base, and the Activity from the
 * latest create or resume in public fields; init, pause and activity-result calls do nothing, so a
 * paused activity stays referenced until another one arrives.
 */
package com.brilavan.push;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.brilavan.core.common.pattern.SingletonParent;

/**
 * Push module manager as DNSDK calls it. The push module itself is not part of this code: the
 * manager keeps the application and the current activity and does no more.
 */
public class PHManager extends SingletonParent {
    public Application application = null;
    public Activity activity = null;

    public static PHManager getInstance() {
        // Cast of what SingletonParent.getInstance returns for PHManager.class.
        return (PHManager) SingletonParent.getInstance(PHManager.class);
    }

    public void applicationAttachBaseContext(Application app, Context base) {
        application = app;
    }

    public void applicationOnCreate(Application app) {
        application = app;
    }

    public void init() {
    }

    public void activityOnCreate(Activity act) {
        activity = act;
    }

    public void activityOnResume(Activity act) {
        activity = act;
    }

    public void activityOnPause(Activity act) {
    }

    public void activityOnActivityResult(Activity act, int requestCode, int resultCode, Intent data) {
    }
}
