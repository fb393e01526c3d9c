/*
 * Bridges the native core library and the Android side in both directions. The native methods
 * cover configuration, channel data, identity checks and word filtering. The static Java methods
 * are called from native code to show toasts, start updates, open pages and email, and report
 * configuration results, mostly by delegating to CoreManager. Three callback slots (game
 * parameters, HB responses) each hold one listener, replaced on every set. The response methods
 * forward native results to that listener or log when it is null.
 */
package com.brilavan.core.kinetic.jni;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.widget.Toast;

import com.brilavan.core.common.utils.ThreadUtil;
import com.brilavan.core.kinetic.api.CoreManager;
import com.brilavan.core.kinetic.common.param.Utils;
import com.brilavan.core.kinetic.features.update.UpdateManager;

import java.util.HashMap;

public final class CoreNative {

    public static native void init();

    public static native void nativeUpdateMMChl();

    public static native String nativeGetMMChl();

    public static native String nativeGetGameCfg();

    public static native void setADFlag(boolean flag);

    public static native void setAPPFlag(boolean flag);

    public static native void setGameName(String name);

    public static native void nativeInitNetMMC();

    public static native void nativeUpdateXYXCfg();

    public static native String nativeGetXYXCfg();

    public static native void exposure(String type, String packageName);

    public static native String nativeGetConfigValue(String name);

    public static native String nativeGetADCfg();

    public static native void nativeUpdateADCfg();

    public static native String nativeGameCfg(String name);

    public static native void updateMMData();

    public static native void forceUpdateMMData();

    public static native void nativeSetActive(int active);

    public static native void gameExit();

    public static native String nativeCertification(String idcard, String name);

    public static native String nativeCheckCardID();

    public static native void nativeSetContext(Context ctx);

    public static native void nativeRewardFunc(String param);

    public static native void nativeJumpFunc(String url);

    public static native void nativeGetNetGameCfg(String json);

    public static native String nativeWordFilter(String words);

    public static native void nativeWordFilterUpdate();

    public static native void nativeGetGameParam(int moduleId);

    /**
     * Normalises the native result so that both null and empty become "", and callers never
     * receive null.
     */
    public static String getLockData(String itemName) {
        String ret = nativeGameCfg(itemName);
        if (ret != null && ret.length() > 0)
            return ret;
        return "";
    }

    public static Context getContext() {
        return CoreManager.getInstance().getContext();
    }

    /**
     * Proceeds only if an activity exists at call time; inside the runnable the activity is
     * fetched again, so it is the one current on the UI thread.
     */
    public static void doUpdate(final HashMap<String, String> params) {
        if (CoreManager.getInstance().getActivity() != null) {
            ThreadUtil.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Adds "notifyIcon" to the caller's own map, so the caller sees this entry
                    // afterwards.
                    params.put("notifyIcon", "" + Utils.getAppIcon());
                    UpdateManager.getInstance().checkUpdate(params, CoreManager.getInstance().getActivity(), true);
                }
            });
        }
    }

    public static void makeText(final String text) {
        // Posted to the UI thread because native callers may run on other threads and a Toast
        // needs a Looper thread.
        ThreadUtil.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                Toast.makeText(getContext(), text, Toast.LENGTH_SHORT).show();
            }
        });
    }

    public static void openInnerUrl(String url) {
        CoreManager.getInstance().openInnerUrl(url);
    }

    public static void downloadApp(String url) {
        CoreManager.getInstance().downloadApp(url);
    }

    public static void openActivity() {
        CoreManager.getInstance().openActivity();
    }

    public static void openUrl(String url) {
        CoreManager.getInstance().openUrl(url);
    }

    public static void openUserAgreement() {
        CoreManager.getInstance().openUserAgreement();
    }

    public static void openActivityWeb(String title, String url) {
        // The parameters are passed to CoreManager in the opposite order, url first and title
        // second.
        CoreManager.getInstance().openActivityWeb(url, title);
    }

    public static void openDialogWeb(String title, String url){
        CoreManager.getInstance().openDialogWeb(url, title);
    }

    public static void openProtocol() {
        CoreManager.getInstance().openProtocol();
    }

    public static void openNotice() {
        CoreManager.getInstance().openNotice();
    }

    public static void openRank() {
        CoreManager.getInstance().openRank();
    }

    public static void openEmail(String email, String subject) {
        // Does nothing when there is no activity, as CoreManager.openUrl.
        Activity activity = CoreManager.getInstance().getActivity();
        if (activity != null) {
            // ACTION_SENDTO with a mailto URI limits the chooser to email apps; the subject goes
            // in as an extra.
            Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + email));
            intent.putExtra(Intent.EXTRA_SUBJECT, subject);
            // startActivity throws ActivityNotFoundException if no app handles the intent, and
            // nothing here catches it.
            activity.startActivity(intent);
        }
    }

    public static void cfgLoaded(int type, int ret) {
        // Passes the config type and result code through to CoreManager unchanged.
        CoreManager.getInstance().callBackResult(type, ret);
    }

    public interface  GameConfigResponseCallback{
        void onResponse(String code, int operType);
    }

    /**
     * Single listener slot for native game-parameter responses; each set replaces it.
     */
    public static GameConfigResponseCallback gameConfigCallback;

    public static void  setOnNewConfigFectched(GameConfigResponseCallback cb){
        gameConfigCallback = cb;
    }

    //for jni callback
    public static void responseGameParamCallBack(String code, int operType){
        // Read once into a local so the check and the call use the same listener; with none set
        // the response is only logged.
        GameConfigResponseCallback callback = gameConfigCallback;
        if (null != callback) {
            callback.onResponse(code, operType);
        }else {
            Log.e("GameParam","callback is null, plz call setOnNewConfigFectched.");
        }
    }

    public static HBResponseCallback hbResponseCallback;

    public static void  setHbResponseCallBack(HBResponseCallback cb){
        hbResponseCallback = cb;
    }

    public interface HBResponseCallback{
        void onResponse(int ret, String data,String data2);
    }

    public static void hbResponseCallBack(int ret, String data,String data2){
        // Same single-read forwarding as the other response methods; ret and both data strings go
        // through unchanged.
        HBResponseCallback callback = hbResponseCallback;
        if (null != callback) {
            callback.onResponse(ret, data, data2);
        } else {
            Log.e("HbGroup", "callback is null, plz call setHbResponseCallBack.");
        }
    }
}
