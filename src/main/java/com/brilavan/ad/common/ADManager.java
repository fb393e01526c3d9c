/*
 * Central hub for ad events. It forwards load, open and close requests to ADNative and SDKManager,
 * then fans each result back out to the registered ADRender objects, the ADParamCallback listeners
 * and ADHelper. Renders are matched by param equality, except for load success and load end, which
 * match by session id. Lifecycle callbacks registered in applicationOnCreate count the started
 * activities that are not on the whitelist. Together with dialogCount, that count sets
 * intoBackground, which openGameAwaken consumes to show the game_awaken ad.
 */
package com.brilavan.ad.common;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brilavan.ad.nat.AdNativeRend;
import com.brilavan.core.common.pattern.SingletonParent;
import com.brilavan.core.common.ui.UIConmentUtil;
import com.brilavan.core.common.utils.FileUtils;
import com.brilavan.core.common.utils.HandlerUtil;
import com.brilavan.core.common.utils.LogUtil;
import com.brilavan.core.kinetic.autotest.AutoTestParam;
import com.brilavan.core.kinetic.common.param.Utils;
import com.brilavan.core.kinetic.jni.ADNative;
import com.brilavan.mediation.ad.manager.R;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ADManager extends SingletonParent {

    public interface ADParamCallback {
        void onOpenResult(ADParam param, ADDefine.ADResult result, ADError adError);

        void onClicked(ADParam param);

        void onStatusChanged(ADParam param, int status);

        void onNativeLoaded(ADParam param);
    }

    /**
     * Title overlay added over a video ad in onShow; onADReward removes it when the reward
     * arrives.
     */
    public View floatView;
    /**
     * Activity name fragments read from the assets whitelist. It stays null until loadWhiteList
     * finds a "list" array, and while it is null checkActivityName counts every activity.
     */
    public JSONArray whiteList = null;

    /**
     * Views waiting on ad events; most handlers deliver to the first render whose param or session
     * id matches.
     */
    public final ArrayList<ADRender> renders = new ArrayList<>();
    public List<ADParamCallback> callbacks = new ArrayList<>();
    /**
     * Number of started, not yet stopped activities that are not on the whitelist.
     */
    public int activeCount = 0;
    /**
     * Set when the last counted activity stops with no dialog ad showing; cleared by
     * openGameAwaken and by activity creation or destruction.
     */
    public boolean intoBackground = false;//是否在后台
    /**
     * Dialog-type ads currently shown: raised in onShow, lowered on the Closed status and never
     * taken below zero.
     */
    public int dialogCount = 0;


    /**
     * The shared instance, obtained from SingletonParent by passing this class.
     */
    public static ADManager getInstance() {
        return (ADManager) SingletonParent.getInstance(ADManager.class);
    }

    public void init() {
        ADNative.init();
    }

    public void addRender(ADRender render) {
        renders.add(render);
    }

    public void removeRender(ADRender render) {
        renders.remove(render);
    }

    public void addADParamCallback(ADParamCallback callback) {
        callbacks.add(callback);
    }

    public void removeADParamCallback(ADParamCallback callback) {
        callbacks.remove(callback);
    }

    /**
     * Replaces all listeners with this one, whereas setADParamCallback only appends.
     */
    public void setSingleADParamCallback(ADParamCallback callback) {
        if (callbacks != null) {
            callbacks.clear();
        }
        addADParamCallback(callback);
    }

    public void setADParamCallback(ADParamCallback callback) {
        addADParamCallback(callback);
    }


    public void applicationAttachBaseContext(Application application, Context context) {
        SDKManager.getInstance().applicationAttachBaseContext(application, context);
    }

    /**
     * The whitelist is loaded before the lifecycle callbacks are registered, so the first activity
     * started is already filtered.
     */
    public void applicationOnCreate(Application application) {
        SDKManager.getInstance().applicationOnCreate(application);
        loadWhiteList(application);
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle bundle) {
                // Creating a non-whitelisted activity drops a pending background flag, so a later
                // openGameAwaken call opens nothing.
                if (!checkActivityName(activity.getLocalClassName())) {
                    if (intoBackground) {
                        intoBackground = false;
                    }
                }
            }

            @Override
            public void onActivityStarted(Activity activity) {
                // checkActivityName is true for names not on the whitelist, so only those count
                // toward activeCount.
                if (checkActivityName(activity.getLocalClassName())) {
                    activeCount++;
                }
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {

                // Only non-whitelisted activities are counted as stopped, as in onActivityStarted;
                // the guard keeps the count at zero or above.
                if (checkActivityName(activity.getLocalClassName()) && activeCount > 0) {
                    activeCount--;
                    // Reaching zero while a dialog ad is still shown does not count as going to
                    // background.
                    if (activeCount == 0 && dialogCount == 0){
                        intoBackground = true;
                    }
                }
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {

            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                // With no counted activity started, the background flag is cleared as the activity
                // goes away.
                if (activeCount == 0) {
                    intoBackground = false;
                }
                // The ad containers built for this activity go with it.
                SDKManager.getInstance().layouts.remove(activity.hashCode() + "");
            }
        });
    }

    /**
     * A missing "list" key or invalid JSON leaves whiteList as it was; a parse error is only
     * printed.
     */
    public final void loadWhiteList(Context context) {
        String json = FileUtils.getAssetsFileData("wb/adwhitelist.json", context);
        try {
            JSONObject object = new JSONObject(json);
            if (object.has("list")) {
                whiteList = object.getJSONArray("list");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns false when the name and a whitelist entry contain one another, ignoring case.
     * Otherwise it returns true, including for an empty name or no whitelist. Example: name
     * "MainActivity" with entry "main" gives "mainactivity", which contains "main", so the result
     * is false.
     */
    public final boolean checkActivityName(String name) {
        LogUtil.i("kkk", "checkActivityName  name : " + name);
        if (!TextUtils.isEmpty(name) && whiteList != null) {
            for (int i = 0; i < whiteList.length(); i++) {
                try {
                    name = name.toLowerCase();
                    String whiteActivityName = whiteList.getString(i).toLowerCase();
                    // Empty entries are skipped, since every string contains the empty string and
                    // would match all names.
                    if (!TextUtils.isEmpty(whiteActivityName)) {
                        if (name.contains(whiteActivityName) || whiteActivityName.contains(name)) {
                            return false;
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        }
        return true;
    }

    /**
     * The first matching render hears of the failure; ADHelper is told whether or not a render
     * matched.
     */
    public void onLoadFail(ADParam param, ADError error) {
        for (ADRender render : renders) {
            if (render != null && param.equals(render.getParam())) {
                render.onLoadError(error);
                break;
            }
        }
        ADHelper.getInstance().loadError(param, error);
    }

    public void openResultNative(ADParam param, int nStatus) {

    }

    public void openSuccess(ADParam param) {
        // The result goes to ADNative as the ordinal of the ADResult enum, so reordering that enum
        // changes the values sent.
        ADNative.nativeOpenResult(param.getId(), ADDefine.ADResult.SUCCESS.ordinal());
        ADHelper.getInstance().reward(param);
        for (ADRender render : renders) {
            if (render != null && param.equals(render.getParam())) {
                render.onReward();
                break;
            }
        }
        for (ADParamCallback callback : callbacks) {
            callback.onOpenResult(param, ADDefine.ADResult.SUCCESS, null);
        }
        // Reward state in AutoTestParam is cleared only for the two video types; onADReward is
        // where it is set.
        if (param.getType().equals("video") || param.getType().equals("natVideo")) {
            AutoTestParam.removeADReward();
        }
    }

    public void openFail(ADParam param, ADError error) {
        ADNative.nativeOpenResult(param.getId(), ADDefine.ADResult.FAIL.ordinal());
        ADHelper.getInstance().openError(param, error);
        for (ADRender render : renders) {
            if (render != null && param.equals(render.getParam())) {
                render.onOpenError(error);
                break;
            }
        }
        for (ADParamCallback callback : callbacks) {
            callback.onOpenResult(param, ADDefine.ADResult.FAIL, error);
        }
    }

    /**
     * For video ads only, marks the reward in AutoTestParam and takes down the title overlay built
     * in onShow.
     */
    public void onADReward(ADParam param) {
        switch (param.getType()) {
            case "video":
            case "natVideo":
                AutoTestParam.setIsADReward(true);
                UIConmentUtil.removeView(floatView);
                break;
            default:
                break;
        }
    }

    /**
     * Listeners hear first; then, for a non-null param, AdNativeRend loads the ad's resources.
     */
    public void onNativeLoaded(ADParam param) {
        if (callbacks.size() > 0) {
            for (ADParamCallback callback : callbacks) {
                callback.onNativeLoaded(param);
            }
        }
        if (param != null) {
            AdNativeRend.getInstance().loadNativeAdResource(param);
        }
    }

    /**
     * A null param is ignored. Otherwise the order is ADNative, then every listener, then the
     * first matching render, then ADHelper.
     */
    public void onClicked(ADParam param) {
        if (param == null) {
            return;
        }
        ADNative.nativeOnAdClicked(param.getId());
        if (callbacks.size() > 0) {
            for (ADParamCallback callback : callbacks) {
                callback.onClicked(param);
            }
        }
        for (ADRender render : renders) {
            if (render != null && param.equals(render.getParam())) {
                render.onClicked();
                break;
            }
        }
        ADHelper.getInstance().clicked(param);
    }

    public void onShow(ADParam param) {
        ADHelper.getInstance().show(param);
        for (ADRender render : renders) {
            if (render != null && param.equals(render.getParam())) {
                render.onShow();
                break;
            }
        }
        // Counted so that stopping the last activity under a dialog ad does not set
        // intoBackground; changeStatus undoes this on close.
        if (param != null && param.isDialogType()){
            dialogCount++;
        }

        // Only video ads with a non-empty videoTitle get an overlay. video_float_view is inflated,
        // added full-screen to the unpaused activity found by getActivity, and its tv_tip text is
        // set to the title. No overlay is built when no such activity is found.
        if (param != null && !TextUtils.isEmpty(param.getValue("videoTitle"))) {
            switch (param.getType()) {
                case "video":
                case "natVideo":
                    Activity activity = getActivity();
                    if (activity == null)
                        return;
                    RelativeLayout.LayoutParams laLayoutParams = new RelativeLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                    LayoutInflater inflate = activity.getLayoutInflater();
                    floatView = inflate.inflate(R.layout.video_float_view, null);
                    TextView textView = floatView.findViewById(R.id.tv_tip);
                    activity.addContentView(floatView, laLayoutParams);
                    textView.setText(param.getValue("videoTitle"));
                    break;
                default:
                    break;
            }

        }
    }

    /**
     * Every listener is told of the new status first; then Closed and LoadSuccess get extra
     * handling. Closed matches renders by param, while load success matches by session id.
     */
    public void changeStatus(ADParam param) {
        if (callbacks.size() > 0) {
            for (ADParamCallback callback : callbacks) {
                callback.onStatusChanged(param, param.getStatus());
            }
        }
        LogUtil.i("ADDefine", "changeStatus   " + param.getStatus());
        if (param.getStatus() == ADParam.ADItemStaus_Closed) {
            if (param.isDialogType()) {
                if (dialogCount > 0) {
                    dialogCount--;
                }
            }
            ADHelper.getInstance().close(param);
            for (ADRender render : renders) {
                if (render != null && param.equals(render.getParam())) {
                    render.onClose();
                    break;
                }
            }
        } else if (param.getStatus() == ADParam.ADItemStaus_LoadSuccess) {
            ADHelper.getInstance().loaded(param);
            for (ADRender render : renders) {
                if (render != null && param.getSessionId() == render.getSessionId()) {
                    render.onLoaded(param);
                    break;
                }
            }
        }
    }

    public void activityOnCreate(Activity activity) {
        SDKManager.getInstance().activityOnCreate(activity);
    }

    public void activityOnResume(Activity activity) {
        SDKManager.getInstance().activityOnResume(activity);
    }

    public void activityOnPause(Activity activity) {
        SDKManager.getInstance().activityOnPause(activity);
    }

    public void activityOnDestory(Activity activity) {

    }

    public void activityOnStop(Activity activity) {

    }

    /**
     * Delivery is posted through HandlerUtil with a 10 ms delay. Unlike the other events, every
     * render with this session id is notified, not just the first, while the renders list is
     * locked. ADHelper then receives the strategy name.
     */
    public void onLoadEnd(final int sessionId, final String strategyName, final ADParam param) {
        HandlerUtil.postDelayed(new Runnable() {
            @Override
            public void run() {
                synchronized (renders) {
                    for (ADRender render : renders) {
                        if (render != null && render.getSessionId() == sessionId) {
                            render.onLoadEnd(param);
                        }
                    }
                }
                ADHelper.getInstance().loadEnd(strategyName);
            }
        }, 10L);
    }

    public void loadAllAD() {
        ADNative.loadAllAD();
    }

    /**
     * Finds the foreground activity by reading the framework's hidden ActivityThread state by
     * reflection. It walks the mActivities map of activity records and returns the activity of the
     * first record whose paused field is false. Returns null when no record is unpaused or when a
     * reflected class, method or field cannot be found or read.
     */
    public Activity getActivity() {
        Class activityThreadClass = null;
        try {
            activityThreadClass = Class.forName("android.app.ActivityThread");
            Object activityThread = activityThreadClass.getMethod("currentActivityThread").invoke(null);
            Field activitiesField = activityThreadClass.getDeclaredField("mActivities");
            activitiesField.setAccessible(true);
            Map activities = (Map) activitiesField.get(activityThread);
            for (Object activityRecord : activities.values()) {
                Class activityRecordClass = activityRecord.getClass();
                Field pausedField = activityRecordClass.getDeclaredField("paused");
                pausedField.setAccessible(true);
                if (!pausedField.getBoolean(activityRecord)) {
                    Field activityField = activityRecordClass.getDeclaredField("activity");
                    activityField.setAccessible(true);
                    Activity activity = (Activity) activityField.get(activityRecord);
                    return activity;
                }
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        }
        return null;
    }


    public boolean isADLimit(String name) {
        return ADNative.isADLimit(name);
    }

    public boolean isADReady(String name) {
        // While Utils.getAFlag() is zero, every ad position reports not ready.
        if (Utils.getAFlag() == 0) {
            LogUtil.i("ADDefine", "isADReady flag limit");
            return false;
        }
        return ADNative.isADReady(name);
    }

    /**
     * Returns -1 when ADNative does not know the position, otherwise ADNative's own result.
     */
    public int loadAD(String name) {
        int ret = -1;
        if (ADNative.isAdPositionExist(name)) {
            ret = ADNative.loadAD(name);
        } else {
            LogUtil.i("ADDefine", "loadAD  error ------------ position not exist");
        }
        return ret;
    }

    public int loadAD(String name, int ntype, int style) {
        int ret = -1;
        if (ADNative.isAdPositionExist(name)) {
            ret = ADNative.loadAD3(name, ntype, style);
        } else {
            LogUtil.i("ADDefine", "loadAD  error ------------ position not exist");
        }
        return ret;
    }

    /**
     * Consumes the background flag once: it is cleared even when no ad opens, so later calls do
     * nothing until the app is backgrounded again. The game_awaken ad opens only if it is ready
     * and ADNative finds the moment suitable; all ads are then reloaded.
     */
    public void openGameAwaken() {
        LogUtil.i("kkk", "openGameAwaken   intoBackground " + intoBackground);
        if (intoBackground) {
            intoBackground = false;
            if (isADReady("game_awaken")) {
                if (ADNative.nativeIsAwakenADSuitable()) {
                    openAD("game_awaken");
                    loadAllAD();
                }
            }
        }
    }

    public void openAD(String name) {
        // All layout arguments default to zero.
        openAD(name, 0, 0,0, 0);
    }

    public void openAD(String name, int style, int marginBottom, int position) {
        // This form has no top margin argument and passes zero in its place.
        openAD(name, style, 0, marginBottom, position);
    }

    /**
     * Returns true when an ad was handed to SDKManager. It also returns true when a banner
     * position has no cache, in which case ADNative.openedBanner is called instead. Returns false
     * when Utils.getAFlag() is zero, or when the cache is empty or fails to parse.
     */
    public boolean openAD(String name, int style, int marginTop,int marginBottom, int position) {
        LogUtil.i("ADDefine","openAD  positionName = "+name);
        if (Utils.getAFlag()==0){
            LogUtil.i("ADDefine","openAD  limit flag ");
            return false;
        }
        final String adCache = ADNative.getADCache(name, style, marginTop,marginBottom, position,0);
        if (adCache == null || adCache.length()<=0){
            if (name.contains("banner")){
                ADNative.openedBanner();
                LogUtil.i("ADDefine","openAD  openedBanner ");
                return true;
            }
            LogUtil.i("ADDefine","openAD  positionName = "+name+" fail, ADCache  error");
            return false;
        }
        ADParam adParam = new ADParam();
        if (adParam.parse(adCache)) {
            // For icon and mini-video ads, the ad already open at this position is closed first,
            // and the four numbers are reused as a rectangle. For example, openAD("mini_video",
            // 200, 300, 10, 20) stores width "200", height "300", x "10" and y "20".
            if ("icon".equals(adParam.getType()) || "miniVideo".equals(adParam.getType()) || name.equals("mini_video")) {
                closeAD(name);
                Log.i("xxxx", "open mini_video 4");
                adParam.setValue("width", "" + style);
                adParam.setValue("height", "" + marginTop);
                adParam.setValue("x", "" + marginBottom);
                adParam.setValue("y", "" + position);
            }
            AutoTestParam.setOpenADParams(adParam.getParams());

            // Message-type ads also take the four numbers as width, height, x and y.
            if (adParam.getOpenType().equalsIgnoreCase("msg")) {
                adParam.setValue("width", String.valueOf(style));
                adParam.setValue("height", String.valueOf(marginTop));
                adParam.setValue("x", String.valueOf(marginBottom));
                adParam.setValue("y", String.valueOf(position));
            }

            SDKManager.getInstance().openAD(adParam, new ADContainer() {
                @Override
                public void addADView(View view, String key) {
                    // The container looks the param up again in SDKManager by the cache string
                    // rather than using the parsed adParam. Icon-like ads are marked shown before
                    // their view is added.
                    ADParam adParam = SDKManager.getInstance().getAdParam(adCache);
                    if (adParam != null && (adParam.getType().equals("icon") || adParam.getType().equals("miniVideo") || adParam.getOpenType().equals("icon"))) {
                        adParam.onADShow();
                    }
                    SDKManager.getInstance().addADView(view, key);
                }

                @Override
                public Activity getActivity() {
                    return SDKManager.getInstance().getCurrentActivity();
                }
            });
            return true;
        }
        LogUtil.i("ADDefine","openAD  positionName = "+name+" fail, ADCache  error");
        return false;
    }

    /**
     * Works like the five-argument openAD but without the flag check. It records the position name
     * on the param and shows the ad in the caller's container.
     */
    public boolean openAD(String name, int style, int marginTop,int marginBottom, int position, ADContainer container) {
        LogUtil.i("ADDefine", "openAD  positionName = " + name);
        String adCache = ADNative.getADCache(name, style, marginTop,marginBottom, position,0);
        if (adCache == null || adCache.length()<=0){
            if (name.contains("banner")){
                ADNative.openedBanner();
                LogUtil.i("ADDefine","openAD  openedBanner ");
                return true;
            }
            LogUtil.i("ADDefine","openAD  positionName = "+name+" fail, ADCache  error");
            return false;
        }
        ADParam adParam = new ADParam();
        if (adParam.parse(adCache)) {
            if ("icon".equals(adParam.getType()) || "miniVideo".equals(adParam.getType()) || name.equals("mini_video")) {
                closeAD(name);
                Log.i("xxxx", "open mini_video 4");
                adParam.setValue("width", "" + style);
                adParam.setValue("height", "" + marginTop);
                adParam.setValue("x", "" + marginBottom);
                adParam.setValue("y", "" + position);
            }
            AutoTestParam.setOpenADParams(adParam.getParams());
            adParam.setPositionName(name);
            if (adParam.getOpenType().equalsIgnoreCase("msg")) {
                adParam.setValue("width", String.valueOf(style));
                adParam.setValue("height", String.valueOf(marginTop));
                adParam.setValue("x", String.valueOf(marginBottom));
                adParam.setValue("y", String.valueOf(position));
            }
            SDKManager.getInstance().openAD(adParam, container);
            return true;
        }
        LogUtil.i("ADDefine","openAD  positionName = "+name+" fail, ADCache  error");
        return false;
    }

    public void closeAD(String positionName) {
        ADNative.closeAD(positionName);
    }

    /**
     * Does nothing when the render or its param is null.
     */
    public void closeAD(ADRender render) {
        if (render != null && render.getParam() != null){
            SDKManager.getInstance().closeAD(render.getParam());
        }
    }

    public boolean isAdBeOpenInLevel(String position, int rate) {
        return ADNative.isAdBeOpenInLevel(position, rate);
    }
}
