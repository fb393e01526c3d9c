/*
 * Holds the SDK's process-wide state as a singleton: the application and last resumed activity,
 * the init flags, and the ad, channel and XYX configs. The host must call
 * applicationAttachBaseContext first, because readPrefsValue, init and getContext all rely on the
 * stored application. The lifecycle hooks track whether the activity is active. init loads the
 * native core once, then loadConfigs reads cached configs from VigamePrefs.xml. Later, native
 * results arrive through callBackResult. Both paths report to the registered CfgLoadedCallBack
 * list. Buy-channel values are persisted in MMKV, and every stored ChannelResultListener receives
 * the current pair.
 */
package com.brilavan.core.kinetic.api;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;

import com.qq.e.base.IStart;
import com.brilavan.core.common.download.ApkDownloader;
import com.brilavan.core.common.pattern.SingletonParent;
import com.brilavan.core.common.utils.Base64Util;
import com.brilavan.core.common.utils.LogUtil;
import com.brilavan.core.common.utils.MMKVUtils;
import com.brilavan.core.common.utils.ThreadUtil;
import com.brilavan.core.kinetic.common.param.Utils;
import com.brilavan.core.kinetic.config.ADConfig;
import com.brilavan.core.kinetic.config.ConfigVigame;
import com.brilavan.core.kinetic.config.MMConfig;
import com.brilavan.core.kinetic.config.XYXConfig;
import com.brilavan.core.kinetic.extensions.Agreement;
import com.brilavan.core.kinetic.extensions.LogoutUtil;
import com.brilavan.core.kinetic.jni.ADNative;
import com.brilavan.core.kinetic.jni.CashNative;
import com.brilavan.core.kinetic.jni.CoreNative;
import com.brilavan.core.kinetic.jni.InviteNative;
import com.brilavan.core.kinetic.jni.MmChnlManager;
import com.brilavan.core.kinetic.jni.NetCashNative;
import com.brilavan.core.kinetic.jni.UmengNative;
import com.brilavan.core.kinetic.web.WebDialog;
import com.brilavan.core.kinetic.web.WebUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class CoreManager extends SingletonParent {
    public static CoreManager getInstance() {
        return (CoreManager) getInstance(CoreManager.class);
    }

    /**
     * Final and loaded in place through loadXml rather than replaced, so a reference obtained from
     * getXyxConfig keeps seeing later updates.
     */
    public final XYXConfig xyxConfig = new XYXConfig();
    /**
     * Set by applicationAttachBaseContext; until then readPrefsValue, init and getContext without
     * an activity cannot work.
     */
    public Application application = null;
    /**
     * Overwritten on every create and resume, so it follows the most recently resumed activity;
     * pause does not clear it.
     */
    public Activity activity = null;
    //是否已初始化
    public boolean inited = false;
    //初始化完成后是否自动初始化联网渠道信息
    public boolean autoMMC = false;
    //native是否可用
    public boolean nativeEnable = false;
    /**
     * Callbacks are only ever added, never removed, so each one receives every later config result
     * from loadConfigs and callBackResult.
     */
    public ArrayList<CfgLoadedCallBack> cfgLoadCallbacks = new ArrayList<>();
    //广告配置
    public ADConfig adConfig = null;
    //渠道信息
    public MMConfig mmConfig = null;
    //Activity是否处于活动状态
    public boolean active = false;

    /**
     * Buy-channel listeners, likewise never removed; each one is notified on every setBuyChannel
     * call.
     */
    public Vector<ChannelResultListener> alwaysChResultListeners = new Vector<>();

    /**
     * Parses the XML file in the app's files directory and returns the text of the first element
     * with this tag name anywhere under the root. It returns null when the file is missing or
     * unparsable, or when no such element exists.
     */
    public final String readPrefsValue(String name) {
        String path = application.getFilesDir().getAbsolutePath() + File.separator + "VigamePrefs.xml";
        File prefFile = new File(path);
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        try {
            InputStream inStream = new FileInputStream(prefFile);
            DocumentBuilder db = dbf.newDocumentBuilder();
            Document doc = db.parse(inStream);
            Element root = doc.getDocumentElement();
            NodeList nl = root.getElementsByTagName(name);
            if (nl.item(0) != null) {
                return nl.item(0).getTextContent();
            }
        } catch (Exception ignored) {
        }
        return null;
    }

    /**
     * Replays success at once for configs already loaded, so a callback registered after
     * loadConfigs still learns of them; the XYX config is not replayed.
     */
    public void addCfgLoadCallback(CfgLoadedCallBack callback) {
        cfgLoadCallbacks.add(callback);
        if (adConfig != null) {
            callback.onResult(Constant.CFGTYPE.CTYPE_AD, Constant.CFGCODE.SUCCESS);
        }
        if (mmConfig != null) {
            callback.onResult(Constant.CFGTYPE.CTYPE_MM, Constant.CFGCODE.SUCCESS);
        }
    }

    public interface CfgLoadedCallBack {
        void onResult(Constant.CFGTYPE cfgType, Constant.CFGCODE cfgCode);
    }

    /**
     * 生命周期相关函数
     */
    public void applicationAttachBaseContext(Application application, Context base) {
        // Must run before any other member is used, since the stored application backs file access
        // and context lookups.
        this.application = application;
        Utils.setContext(application);
        ConfigVigame.getInstance().initConfig(application);
    }

    public void applicationOnCreate(Application application) {
    }

    public void activityOnCreate(Activity activity) {
        this.activity = activity;
        // Only an activity implementing IStart starts network channel init; before init,
        // initNetMMChl just sets autoMMC so init performs the call later.
        if (activity instanceof IStart) {
            initNetMMChl();
        }
        LogUtil.i("coremanager", "activityOnCreate ");
    }

    public void activityOnActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
    }

    public void activityOnPause(Activity activity) {
        active = false;
        // The native side is only called after init, because the library may not be loaded before
        // then.
        if (inited) {
            CoreNative.nativeSetActive(0);
        }
    }

    public void activityOnResume(Activity activity) {
        LogUtil.i("qqqqq", "activityOnResume :" + activity.getLocalClassName());
        // Re-stores the activity so getActivity points at whichever activity resumed last.
        this.activity = activity;
        active = true;
        if (inited) {
            CoreNative.nativeSetActive(1);
        }
    }

    /**
     * App是否激活
     *
     * @return true = 当前 activity 处于 resume 状态 false = 已 pause 或尚未 resume
     */
    public boolean isActive() {
        return active;
    }

    /**
     * 初始化
     */
    public void init() {
        // inited is set before the native work, so a failed load is never retried; in that case
        // nativeEnable stays false.
        if (inited) {
            return;
        }
        LogUtil.i("coremanager", "init");
        inited = true;
        try {
            LogUtil.i("coremanager", "init 1");
            // The library is loaded explicitly only when isSDK is true.
            if (ConfigVigame.getInstance().isSDK()) {
                System.loadLibrary("vigame");
            }
            LogUtil.i("coremanager", "init 2 ");
            CoreNative.init();
            LogUtil.i("coremanager", "init 3  ,autoMMC : " + autoMMC);
            // Reached only if CoreNative.init returned without throwing.
            nativeEnable = true;
            if (autoMMC){
                CoreNative.nativeInitNetMMC();
            }
        } catch (Exception e) {
            LogUtil.e("coremanager", "init failed: " + e);
        }
        // Cached configs are loaded even when native init failed, because loading them needs only
        // the prefs file.
        loadConfigs();
    }

    public boolean isInited() {
        return inited;
    }

    /**
     * @return native 是否激活完成
     */
    public boolean isNativeEnable() {
        return nativeEnable;
    }

    public void setChannelResultListener(ChannelResultListener iChResultLis){
        // When isBC is false, the listener gets the "notMatch" pair immediately and is not
        // registered, so later setBuyChannel calls never reach it.
        if(!ConfigVigame.getInstance().isBC()){
            if(iChResultLis != null) iChResultLis.onResult("notMatch","notMatch");
            return;
        }
        addAlwaysChResultListener(iChResultLis);
    }

    /**
     * 加载本地记录的配置
     */
    public void loadConfigs() {
        //广告
        String adS = readPrefsValue("ConfigAD2");
        // A null or empty cached value leaves any config already held unchanged.
        if (adS != null && adS.length() > 0) {
            adConfig = ADConfig.createWithData(adS);
        }
        String xyxS = readPrefsValue("XYXCfg");
        if (xyxS != null && xyxS.length() > 0) {
            xyxConfig.loadXml(xyxS);
        }
        //渠道信息
        String mcS = readPrefsValue("MMChnl");
        if (mcS != null && mcS.length() > 0) {
            mmConfig = MMConfig.createFromXml(mcS);
        }
        // Each callback registered so far is told about the AD and MM configs that are now
        // present.
        for (CfgLoadedCallBack callBack : cfgLoadCallbacks) {
            if (adConfig != null) {
                callBack.onResult(Constant.CFGTYPE.CTYPE_AD, Constant.CFGCODE.SUCCESS);
            }
            if (mmConfig != null) {
                callBack.onResult(Constant.CFGTYPE.CTYPE_MM, Constant.CFGCODE.SUCCESS);
            }
        }
    }

    public void setCfgLoadCallBack(CfgLoadedCallBack callBack) {
        addCfgLoadCallback(callBack);
    }

    /**
     * type and result must be valid ordinals of CFGTYPE and CFGCODE; otherwise values()[...]
     * throws. On success, the fresh config for that type is pulled from native. For example, type
     * = CTYPE_MM.ordinal() with SUCCESS replaces mmConfig, and every callback gets (CTYPE_MM,
     * SUCCESS). On any other code the configs are untouched, but callbacks are still notified with
     * that code.
     */
    public void callBackResult(int type, int result) {
        LogUtil.i("callBackResult", "callBackResult  type = " + type + " , result = " + result);
        if (result == Constant.CFGCODE.SUCCESS.ordinal()) {
            if (type == Constant.CFGTYPE.CTYPE_AD.ordinal()) {
                adConfig = ADConfig.createWithData(CoreNative.nativeGetADCfg());
            } else if (type == Constant.CFGTYPE.CTYPE_XYX.ordinal()) {
                xyxConfig.loadXml(CoreNative.nativeGetXYXCfg());
            }  else if (type == Constant.CFGTYPE.CTYPE_MM.ordinal()) {
                mmConfig = MMConfig.createFromXml(CoreNative.nativeGetMMChl());
            }
        }
        for (CfgLoadedCallBack callBack : cfgLoadCallbacks) {
            callBack.onResult(Constant.CFGTYPE.values()[type], Constant.CFGCODE.values()[result]);
        }
    }

    public void setDB(int engine){
        Utils.setDB(engine);
    }

    //设置是否自动初始化
    public void setAutoMMC(boolean auto){
        autoMMC = auto;
    }

    /**
     * Calls native now if init has run; otherwise sets autoMMC so init makes the call right after
     * CoreNative.init succeeds.
     */
    public void initNetMMChl(){
        if(inited){
            CoreNative.nativeInitNetMMC();
        } else
            this.setAutoMMC(true);
    }

    //更新广告配置
    public void updateADCfg() {
        CoreNative.nativeUpdateADCfg();
    }

    public Activity getActivity() {
        return activity;
    }

    public Context getContext(){
        // Falls back to the application when no activity has been created yet.
        return activity != null ? activity : application;
    }

    public Application getApplication() {
        return application;
    }

    public ADConfig getAdConfig() {
        return adConfig;
    }

    public XYXConfig getXyxConfig() {
        return xyxConfig;
    }

    public MMConfig getMMConfig() {
        return mmConfig;
    }

    /**
     * Null listeners are ignored. If a channel is already stored, the new listener is immediately
     * given the stored pair, with the second value defaulting to "".
     */
    public void addAlwaysChResultListener(ChannelResultListener iChResultLis){
        if(iChResultLis != null){
            alwaysChResultListeners.add(iChResultLis);

            String sChannelId = MMKVUtils.getString("buy_channel_key","");
            if (!TextUtils.isEmpty(sChannelId)){
                iChResultLis.onResult(MMKVUtils.getString("buy_channel_key",""),MMKVUtils.getString("buy_channel_key_2",""));
            }
        }
    }

    public interface ChannelResultListener{
        void onResult(String buyID,String gameId);
    }

    public void setCashResponseCallback(CashNative.CashResponseCallback callback) {
        CashNative.setCashResponseCallback(callback);
    }

    public void setNetCashResponseCallback(NetCashNative.NetCashResponseCallback callback) {
        NetCashNative.setNetCashResponseCallback(callback);
    }

    public void setInviteResponseCallback(InviteNative.InviteResponseCallback callback) {
        InviteNative.setInviteResponseCallback(callback);
    }

    public void setHbResponseCallBack(CoreNative.HBResponseCallback callback) {
        CoreNative.setHbResponseCallBack(callback);
    }

    //设置拉取远程配置回调接口
    public void setOnNewConfigFectched(CoreNative.GameConfigResponseCallback callback) {
        CoreNative.setOnNewConfigFectched(callback);
    }

    //更新远程配置
    public void updateMMChl(){
        CoreNative.nativeUpdateMMChl();
    }

    //更新远程配置
    public void updateGameCfg(String json) {
        CoreNative.nativeGetNetGameCfg(json);
    }

    public void initGameConfig(int version) {
        CoreNative.nativeGetGameParam(version);
    }

    public String getGameConfig() {
        return CoreNative.nativeGetGameCfg();
    }

    public void wordFilterUpdate() {
        CoreNative.nativeWordFilterUpdate();
    }

    //关键字文本过滤
    public String wordFilter(String text){
        return CoreNative.nativeWordFilter(text);
    }

    //获取远程配置内容
    public String getConfigValue(String key){
        return CoreNative.nativeGetConfigValue(key);
    }

    public void updateXYXCfg(){
        CoreNative.nativeUpdateXYXCfg();
    }

    /**
     * 打开活动窗口
     */
    public void openActivity() {
        // The page URL comes from the channel config key "activity"; openActivityWeb does nothing
        // without an activity.
        openActivityWeb(MmChnlManager.getValueForKey("activity"), "最新活动");
    }

    /**
     * @param title    标题
     */
    public void openActivityWeb(String url, String title) {
        if (getActivity() != null) {
            WebUtil.getInstance().openDialogWebView(getActivity(), url, title, "");
        }
    }

    /**
     * 打开公告窗口
     */
    public void openNotice() {
        openActivityWeb(MmChnlManager.getValueForKey("headline"), "最新公告");
    }

    /**
     * 打开排名
     */
    public void openRank() {
        // Uses getContext, so unlike openActivityWeb it still proceeds when only the application
        // is available.
        WebUtil.getInstance().openDialogWebView(getContext(), MmChnlManager.getValueForKey("bonus"), "【最新排名】", "Bonus");
    }

    /**
     * 打开反馈
     */
    public void openFeedback() {
        // The query value is the Base64 of an "appid=…&pid=…&lsn=…" string built from Utils.
        openActivityWeb("https://api.feedback-service.example/feedback/questionFeedback.html?value=" + Base64Util.encode("appid="+Utils.get_appid()+"&pid="+Utils.get_prjid()+"&lsn="+Utils.get_lsn()), "【用户反馈】");
    }

    /**
     * 打开用户协议
     */
    public void openUserAgreement() {
        Agreement.getInstance().openAgreement(getActivity(), ConfigVigame.getInstance().getCompanyIndex());
    }

    /**
     * 打开隐私协议
     */
    public void openProtocol() {
        Agreement.getInstance().openPolicy(getActivity(), ConfigVigame.getInstance().getCompanyIndex());
    }

    /**
     * 下载应用
     */
    public void downloadApp(String url) {
        // The download shows a notification and installs automatically when it finishes.
        ApkDownloader downloader = ApkDownloader.getInstance(getActivity());
        ApkDownloader.Builder builder = new ApkDownloader.Builder(url);
        builder.setNotify(true);
        builder.setAutoInstall(true);
        downloader.download(builder);
    }

    /**
     * 登出操作
     */
    public void logout() {
        LogoutUtil.logout(getActivity());
    }

    public void setDefaultBuyChannel() {
       // Delegates with flag 4, which is reported as error_flag when the stored channel ends up as
       // "notMatch".
       setDefaultBuyChannel(4);
    }
    /**
     * buyId 为空时设置默认渠道 notMatch
     */
    public void setDefaultBuyChannel(int flag) {
        // Writes the "notMatch" placeholder only when no normal buy ID exists, so a real channel
        // is never overwritten here.
        if (TextUtils.isEmpty(Utils.getNormalBuyID())) {
            setBuyChannel("notMatch", "notMatch",flag);
        }
    }

    /**
     * 保存买量渠道并通知监听者
     */
    public void setBuyChannel(String channelId, String gameId,int flags) {
        LogUtil.i("qqqqq", "setBuyChannel   channel :" + channelId + "  , flag = " + flags);
        // Read before writing so the event name can tell a first assignment ("sdk_b_ch") from a
        // change ("sdk_b_ch1").
        String oldChannelId = MMKVUtils.getString("buy_channel_key", "");
        // Empty arguments do not overwrite; the previously stored values remain and are what
        // listeners receive.
        if (!TextUtils.isEmpty(channelId)) {
            MMKVUtils.putString("buy_channel_key", channelId);
        }
        if (!TextUtils.isEmpty(gameId)) {
            MMKVUtils.putString("buy_channel_key_2", gameId);
        }

        LogUtil.i("qqqqq", "setBuyChannel   channel :" + channelId + "  , isBC = " + ConfigVigame.getInstance().isBC());
        if (ConfigVigame.getInstance().isBC()) {
            HashMap eventValues = new HashMap<>();
            eventValues.put("pid", Utils.get_prjid());
            // error_flag is added only when the stored channel is "notMatch", whether it was just
            // written or kept from before.
            if (TextUtils.equals(MMKVUtils.getString("buy_channel_key", ""), "notMatch")) {
                eventValues.put("error_flag", "" + flags);
            }
            UmengNative.event(TextUtils.isEmpty(oldChannelId) ? "sdk_b_ch" : "sdk_b_ch1", eventValues);
            // Re-read from storage, so an empty argument falls back to the stored channel. For
            // example, setBuyChannel("c1", "", 2) with nothing stored saves c1, logs "sdk_b_ch",
            // and forces both updates.
            channelId = MMKVUtils.getString("buy_channel_key", "");
            // Config refreshes are forced only for a real channel, not for the placeholder.
            if (!TextUtils.isEmpty(channelId) && !TextUtils.equals(channelId,"notMatch")) {
                CoreNative.forceUpdateMMData();
                ADNative.forceUpdateADCfg();
            }
        }
        for (ChannelResultListener listener : alwaysChResultListeners) {
            if (listener != null) {
                // Listeners get the stored values, and the gameId argument is only the default
                // when a key is absent.
                listener.onResult(MMKVUtils.getString("buy_channel_key", gameId),
                        MMKVUtils.getString("buy_channel_key_2",gameId));
            }
        }
    }

    public void openInnerUrl(String url){
        if (getActivity() != null) {
            WebUtil.getInstance().openInnerUrl(getActivity(), url);
        }
    }

    public void openUrl(String url) {
        if (getActivity() != null) {
            // An ACTION_VIEW intent for the URI; if no installed app can handle it,
            // startActivity's ActivityNotFoundException reaches the caller.
            Intent intent = new Intent();
            intent.setAction("android.intent.action.VIEW");
            intent.setData(Uri.parse(url));
            getActivity().startActivity(intent);
        }
    }
    /**
     * param is a JSON object whose values are flattened into a string map for
     * Utils.jumpToAppStore. Plain openUrl is used instead when param is empty, no activity exists,
     * parsing fails, or the store jump returns false. For example, {"pkg":"a"} becomes the map
     * pkg→a.
     */
    public void openMarketPlus(String url, String param) {
        if (TextUtils.isEmpty(param) || getActivity() == null) {
            openUrl(url);
            return;
        }
        try {
            param.replace("'","\"");
            JSONObject jsonObject = new JSONObject(param);
            Iterator<String> iterator = jsonObject.keys();
            HashMap<String, String> jsonMap = new HashMap<>();
            while (iterator.hasNext()) {
                String key = iterator.next();
                String value = jsonObject.getString(key);
                jsonMap.put(key, value);
            }
            if (!Utils.jumpToAppStore(getActivity(), jsonMap)){
                openUrl(url);
            }
        } catch (Exception e) {
            e.printStackTrace();
            openUrl(url);
        }
    }

    /**
     * Posts to the UI thread, so it can be called from any thread. getActivity is read again
     * inside run, which can be a different activity than the one present at call time.
     */
    public void openDialogWeb(final String url, final String title){
        if (getActivity() != null) {
            ThreadUtil.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    WebDialog webDialog = new WebDialog(getActivity(),title,url);
                    webDialog.setLoadListener(new WebDialog.LoadListener() {
                        @Override
                        public void onLoadFinish(WebDialog dialog) {}

                        @Override
                        public void onClickButton(View button) {}

                        @Override
                        public void onAction(String action, String param) {
                            // Only "giveReward" and "jumpTo" actions are forwarded to native with
                            // their param; other actions are ignored.
                            if(action.equals("giveReward")){
                                CoreNative.nativeRewardFunc(param);
                            }else if(action.equals("jumpTo")){
                                CoreNative.nativeJumpFunc(param);
                            }
                        }
                    });
                    webDialog.show();
                }
            });
        }
    }

}
