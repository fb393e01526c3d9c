/*
 * Holds the Application from either application hook and the Activity from the latest create or
 * resume in public fields that callers read directly; init and activityOnPause do nothing, so a
 * paused activity stays referenced until another is created or resumed.
 */
package com.brilavan.extensions;

import android.app.Activity;
import android.app.Application;

import com.brilavan.core.common.pattern.SingletonParent;

/**
 * Extension module manager as DNSDK calls it (attach takes the Application only). The extension
 * modules are not part of this code: the manager keeps the application and the current activity
 * and does no more.
 */
public class ExtentionManager extends SingletonParent {
    public Application application = null;
    public Activity activity = null;

    public static ExtentionManager getInstance() {
        // The instance comes from SingletonParent.getInstance for this class, cast back to
        // ExtentionManager.
        return (ExtentionManager) SingletonParent.getInstance(ExtentionManager.class);
    }

    public void applicationAttachBaseContext(Application app) {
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
}
