/*
 * Static entry point that relays Android application and activity lifecycle calls to CoreManager
 * and to optional feature managers held in static fields. applicationAttachBaseContext must come
 * first, since it installs MultiDex and fills the manager fields through initManagers; later hooks
 * skip any manager whose field stayed null. applicationOnCreate then loads the activity exclusion
 * list, and init runs the managers' own setup once with the given config. Activity create, pause
 * and resume are dropped for activities that isActivityAllowed matches against that list, while
 * result and new-intent calls are forwarded without that check.
 */
package com.brilavan.core.kinetic.api;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.brilavan.ad.common.ADManager;
import com.brilavan.core.common.utils.FileUtils;
import com.brilavan.core.common.utils.LogUtil;
import com.brilavan.core.common.utils.ProcessUtils;
import com.brilavan.extensions.ExtentionManager;
import com.brilavan.pay.manager.PayManager;
import com.brilavan.push.PHManager;
import com.brilavan.social.SocialManager;
import com.brilavan.tj.TJManager;
import com.brilavan.track.TrackManager;

import androidx.multidex.MultiDex;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class DNSDK {

    /**
     * Each manager field stays null until initManagers runs, and remains null if fetching its
     * instance threw.
     */
    public static ADManager adManager = null;
    public static TrackManager trackManager = null;
    public static TJManager tjManager = null;
    public static PHManager pushManager = null;
    public static PayManager payManager = null;
    public static SocialManager socialManager = null;
    public static ExtentionManager extensionManager = null;
    /**
     * Set only by the first init call; getDnConfig returns null before that.
     */
    public static DNConfig config;
    /**
     * Guards init so its body runs at most once; later calls are ignored even when they pass a
     * different config.
     */
    public static boolean initialized = false;
    /**
     * Null until loadActivityWhitelist finds a "list" array; while null, isActivityAllowed lets
     * every activity through.
     */
    public static JSONArray activityWhitelist = null;

    /**
     * Each getInstance call has its own catch of Throwable, so an error from one module, including
     * a linkage error, leaves only that field null and the others still load.
     */
    public static void initManagers() {
        try {
            adManager = ADManager.getInstance();
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
        try {
            trackManager = TrackManager.getInstance();
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
        try {
            tjManager = TJManager.getInstance();
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
        try {
            pushManager = PHManager.getInstance();
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
        try {
            payManager = PayManager.getInstance();
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
        try {
            socialManager = SocialManager.getInstance();
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
        try {
            extensionManager = ExtentionManager.getInstance();
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    /**
     * Null activities and activities matched by the asset list are ignored; otherwise CoreManager
     * gets the call first, then each non-null manager in a fixed order that the pause and resume
     * hooks repeat.
     */
    public static void activityOnCreate(Activity activity) {
        if (activity == null) {
            return;
        }
        if (!isActivityAllowed(activity.getLocalClassName())) return;
        CoreManager.getInstance().activityOnCreate(activity);
        if (adManager != null)
            adManager.activityOnCreate(activity);
        if (trackManager != null)
            trackManager.activityOnCreate(activity);
        if (tjManager != null)
            tjManager.activityOnCreate(activity);
        if (pushManager != null)
            pushManager.activityOnCreate(activity);
        if (payManager != null)
            payManager.activityOnCreate(activity);
        if (socialManager != null)
            socialManager.activityOnCreate(activity);
        if (extensionManager != null)
            extensionManager.activityOnCreate(activity);
    }

    /**
     * Same filter and manager order as activityOnCreate.
     */
    public static void activityOnPause(Activity activity) {
        if (activity == null) {
            return;
        }
        if (!isActivityAllowed(activity.getLocalClassName())) return;
        CoreManager.getInstance().activityOnPause(activity);
        if (adManager != null)
            adManager.activityOnPause(activity);
        if (trackManager != null)
            trackManager.activityOnPause(activity);
        if (tjManager != null)
            tjManager.activityOnPause(activity);
        if (pushManager != null)
            pushManager.activityOnPause(activity);
        if (payManager != null)
            payManager.activityOnPause(activity);
        if (socialManager != null)
            socialManager.activityOnPause(activity);
        if (extensionManager != null)
            extensionManager.activityOnPause(activity);
    }

    public static void activityOnResume(Activity activity) {
        if (activity == null) {
            return;
        }
        if (!isActivityAllowed(activity.getLocalClassName())) return;
        CoreManager.getInstance().activityOnResume(activity);
        if (adManager != null)
            adManager.activityOnResume(activity);
        if (trackManager != null)
            trackManager.activityOnResume(activity);
        if (tjManager != null)
            tjManager.activityOnResume(activity);
        if (pushManager != null)
            pushManager.activityOnResume(activity);
        if (payManager != null)
            payManager.activityOnResume(activity);
        if (socialManager != null)
            socialManager.activityOnResume(activity);
        if (extensionManager != null)
            extensionManager.activityOnResume(activity);
    }

    /**
     * This is the first lifecycle hook, so the managers are fetched here, after MultiDex.install and
     * CoreManager. The ad, pay and extension modules run in every process. Track, tj, push and
     * point 0 run only in the main process. The extension manager receives only the Application.
     */
    public static void applicationAttachBaseContext(Application app, Context base) {
        MultiDex.install(base);
        CoreManager.getInstance().applicationAttachBaseContext(app, base);
        initManagers();
        if (adManager != null)
            adManager.applicationAttachBaseContext(app, base);

        if (ProcessUtils.isMainProcess(app)) {
            DNReport.reportPoint(Constant.POINT_ICON);
            if (trackManager != null)
                trackManager.applicationAttachBaseContext(app, base);
            if (tjManager != null)
                tjManager.applicationAttachBaseContext(app, base);
            if (pushManager != null)
                pushManager.applicationAttachBaseContext(app, base);
        }
        if (payManager != null)
            payManager.applicationAttachBaseContext(app, base);

        if (extensionManager != null)
            extensionManager.applicationAttachBaseContext(app);
    }

    /**
     * Runs after applicationAttachBaseContext, whose initManagers call filled the fields. Push
     * starts here in every process, though its attach call was limited to the main process. The
     * list loads last, so any activity hook that runs before it sees a null list and is not
     * filtered.
     */
    public static void applicationOnCreate(Application app) {
        CoreManager.getInstance().applicationOnCreate(app);
        if (adManager != null)
            adManager.applicationOnCreate(app);
        if (ProcessUtils.isMainProcess(app)) {
            DNReport.reportPoint(Constant.POINT_APP_CREATE);
            if (trackManager != null)
                trackManager.applicationOnCreate(app);
            if (tjManager != null)
                tjManager.applicationOnCreate(app);
        }
        if (pushManager != null)
            pushManager.applicationOnCreate(app);
        if (payManager != null)
            payManager.applicationOnCreate(app);
        if (extensionManager != null)
            extensionManager.applicationOnCreate(app);

        loadActivityWhitelist(app);
    }

    /**
     * 使用反射调用接口, 初始化 Umeng
     */
    public static void initUmengCommon(Context ctx) {
        // Tries the first class name, then the second; if neither loads, nothing happens. The
        // found class is created through its public no-argument constructor and its
        // initCommon(Context) is invoked; a missing method is ignored silently and other
        // reflection failures are only printed.
        Class<?> cls = null;
        try {
            cls = Class.forName("com.brilavan.tj.umeng.UMengCommonUtil");
        } catch (Throwable e) {
        }
        if (cls == null) {
            try {
                cls = Class.forName("androidx.appcompat.app.nat.vmn.UMCU");
            } catch (ClassNotFoundException e) {
            }
        }
        if (cls == null) return;
        try {
            Method m = cls.getMethod("initCommon", Context.class);
            Object obj = cls.newInstance();
            m.invoke(obj, ctx);
        } catch (NoSuchMethodException e) {
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns false on a match, which makes the activity hooks skip that activity. Both strings
     * are lowercased and compared by substring in either direction, skipping empty entries.
     * Example: local name "ui.SplashActivity" with entry "splash" becomes "ui.splashactivity",
     * which contains "splash", so the result is false. An empty name or a null list returns true.
     */
    public static boolean isActivityAllowed(String name) {
        LogUtil.i("aaasss", "checkActivityName  name : " + name);
        if (!TextUtils.isEmpty(name) && activityWhitelist != null) {
            for (int i = 0; i < activityWhitelist.length(); ++i) {
                try {
                    name = name.toLowerCase();
                    String element = activityWhitelist.getString(i).toLowerCase();
                    if (TextUtils.isEmpty(element)) continue;
                    if (name.contains(element) || element.contains(name)) {
                        LogUtil.i("aaasss", "checkActivityName  name : " + name);
                        return false;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        LogUtil.i("aaasss", "checkActivityName  name : " + name);
        return true;
    }

    public static void loadActivityWhitelist(Context context) {
        // Reads the asset wb/actwhitelist.json; invalid JSON is printed and leaves the previous
        // list in place, and a file without a "list" key also leaves it unchanged.
        String json = FileUtils.getAssetsFileData("wb/actwhitelist.json", context);

        try {
            JSONObject jsonObject = new JSONObject(json);
            if (jsonObject.has("list")) {
                activityWhitelist = jsonObject.getJSONArray("list");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static com.brilavan.core.kinetic.api.DNConfig getDnConfig() {
        return config;
    }

    /**
     * conf must be non-null, since isAutoTrack is read from it. Inside the once-only block the
     * reflective common setup runs before CoreManager.init, and the managers follow; track starts
     * only when auto tracking is on, and the pay manager gets no init call here.
     */
    public static void init(Context ctx, com.brilavan.core.kinetic.api.DNConfig conf) {
        if (!initialized) {
            config = conf;
            initialized = true;
            initUmengCommon(ctx);
            CoreManager.getInstance().init();
            if (adManager != null)
                adManager.init();
            if (conf.isAutoTrack()) {
                if (trackManager != null)
                    trackManager.init();
            }
            if (tjManager != null) {
                tjManager.init(ctx);
            }
            if (pushManager != null) {
                pushManager.init();
            }
            if (socialManager != null)
                socialManager.init();
            if (extensionManager != null)
                extensionManager.init();
        }
    }

    public static boolean isInited() {
        return initialized;
    }

    /**
     * Forwarded only to the pay and push managers, with no activity filter.
     */
    public static void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        if (payManager != null)
            payManager.activityOnActivityResult(activity, requestCode, resultCode, data);
        if (pushManager != null)
            pushManager.activityOnActivityResult(activity, requestCode, resultCode, data);
    }

    /**
     * Only the pay manager receives the intent; the activity itself is not passed on.
     */
    public static void onNewIntent(Activity activity, Intent data) {
        if (payManager != null)
            payManager.activityOnNewIntent(data);
    }
}
