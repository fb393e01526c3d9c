/*
 * Singleton whose login, share and launch calls build open SDK requests and pass them to
 * IWXAPI.sendReq; WeChatEventHandler later brings WeChat's answer to onLoginAuth or onShareResult.
 * Sign-in takes two hops: WeChat's code is exchanged over HTTP on a TaskManager worker for a
 * token, and updateUserInfo later spends that token on a profile request. Stored state changes and
 * results are handed back on the main thread through HandlerUtil. init must run first, since the
 * api and context fields stay null until then.
 */
package com.brilavan.social.wechat;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.brilavan.core.common.task.TaskManager;
import com.brilavan.core.common.utils.CommonUtils;
import com.brilavan.core.common.utils.HandlerUtil;
import com.brilavan.core.common.utils.LogUtil;
import com.brilavan.social.SocialDef;
import com.tencent.mm.opensdk.constants.Build;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXEmojiObject;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.modelmsg.WXVideoObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * The app's side of WeChat on the WeChat open SDK: sign-in (SendAuth, then the OAuth token and
 * user-info calls), the shares and the mini program launch. The app id, the secret and the OAuth
 * endpoint's base come from the manifest meta-data WX_APPID, WX_APPSECRET and WX_OAUTH_BASE.
 * A request WeChat does not take (not installed) is answered at once with a failure; its
 * callback stays pending until WeChat's response reaches WXEntryActivity or a new request
 * replaces it.
 */
public class WeChatApi {
    private static final String TAG = "WeChatApi";
    /**
     * Width in pixels of share thumbnails; the height keeps the bitmap's aspect ratio.
     */
    private static final int THUMB_SIZE = 150;

    /**
     * Public statics filled from meta-data by init; "" before it, and overwritten by each later
     * init.
     */
    public static String APP_ID = "";
    public static String APP_SECRET = "";
    public static String MCH_ID = "";
    public static String API_KEY = "";
    public static String NOTIFYURL = "";

    public interface InitCallback {
        void onInitFinish(boolean success);
    }

    public interface LoginCallback {
        void onResult(WeChatLoginResult weChatLoginResult);
    }

    public interface UpdateUserInfoCallback {
        void onResult(WeChatUserInfo weChatUserInfo);
    }

    public interface ShareCallback {
        void onResult(WeChatShareResult weChatShareResult);
    }

    private static WeChatApi instance;

    private Context context;
    private IWXAPI api;
    /**
     * The last successful sign-in; isLogined and updateUserInfo read its token.
     */
    private WeChatLoginResult loginResult;
    /**
     * Profile from the last successful updateUserInfo, cleared when a new sign-in succeeds.
     */
    private WeChatUserInfo userInfo;
    /**
     * Single pending slot, read and cleared by finishLogin.
     */
    private LoginCallback loginCallback;
    private ShareCallback shareCallback;

    /**
     * Lazily created under the class lock; the other methods take no lock.
     */
    public static synchronized WeChatApi getInstance() {
        if (instance == null) {
            instance = new WeChatApi();
        }
        return instance;
    }

    /**
     * Succeeds when the manifest names an app id. Registering with WeChat is tried too; it fails
     * while WeChat is missing, which leaves the agent usable for its "not installed" answers.
     */
    public void init(Context context, InitCallback callback, boolean checkSignature) {
        // The application context is kept, so an Activity passed in is not held after it finishes.
        this.context = context.getApplicationContext();
        APP_ID = CommonUtils.getMetaData(context, "WX_APPID");
        APP_SECRET = CommonUtils.getMetaData(context, "WX_APPSECRET");
        MCH_ID = CommonUtils.getMetaData(context, "WX_MCHID");
        API_KEY = CommonUtils.getMetaData(context, "WX_APIKEY");
        NOTIFYURL = CommonUtils.getMetaData(context, "WX_NOTIFYURL");
        boolean success = !TextUtils.isEmpty(APP_ID);
        if (success) {
            api = WXAPIFactory.createWXAPI(this.context, APP_ID, checkSignature);
            // registerApp's outcome only reaches the log; it does not change success.
            LogUtil.i(TAG, "registerApp " + api.registerApp(APP_ID));
        }
        // The callback runs synchronously, before init returns.
        callback.onInitFinish(success);
    }

    public boolean isInited() {
        return api != null;
    }

    public boolean isWXAppInstalled() {
        return api != null && api.isWXAppInstalled();
    }

    public boolean isWXAppSupportAPI() {
        // Compares the installed WeChat's API level with the SDK's minimum constant; false before
        // init.
        return api != null && api.getWXAppSupportAPI() >= Build.MIN_SDK_INT;
    }

    public boolean isLogined() {
        return loginResult != null && loginResult.getRetCode() == SocialDef.RetCode_Success;
    }

    public WeChatLoginResult getLoginResult() {
        return loginResult;
    }

    public WeChatUserInfo getUserInfo() {
        return userInfo;
    }

    public String getAppid() {
        return APP_ID;
    }

    public void login(LoginCallback callback) {
        loginCallback = callback;
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        // state is the send time in milliseconds.
        req.state = String.valueOf(System.currentTimeMillis());
        // sendReq fails when init never created the api or WeChat refuses the request; the
        // callback then gets a WeChat-type result with a reason, and no HTTP step runs.
        if (!sendReq(req)) {
            WeChatLoginResult result = new WeChatLoginResult();
            result.setLoginType(SocialDef.TYPE_WX);
            result.setReason("微信未安装或无法调起");
            callback.onResult(result);
        }
    }

    /**
     * WeChat's sign-in answer, from WeChatEventHandler. A granted code is exchanged for the token
     * off the main thread; the result reaches the pending callback on the main thread.
     */
    void onLoginAuth(final WeChatLoginResult result) {
        // Any non-success ret code skips the token exchange and goes straight to finishLogin.
        if (result.authResult.getRetCode() != SocialDef.RetCode_Success) {
            finishLogin(result);
            return;
        }
        final String code = result.authResult.code;
        TaskManager.getInstance().runProxy(new Runnable() {
            @Override
            public void run() {
                // The token object inside result is filled in place, so result.accessTokenResult
                // must already exist.
                WeChatLoginAccessTokenResult token = result.accessTokenResult;
                // Every query value is URL-encoded; httpGet appends this path to the WX_OAUTH_BASE
                // meta-data.
                String body = httpGet("/sns/oauth2/access_token?appid=" + encode(APP_ID) + "&secret=" + encode(APP_SECRET)
                        + "&code=" + encode(code) + "&grant_type=authorization_code");
                if (body == null) {
                    token.localRetCode = WeChatLoginAccessTokenResult.LocalRetCode.ERR_HTTP;
                } else {
                    token.parseFrom(body);
                }
                // parseFrom sets localRetCode; only ERR_OK marks the token successful, and result
                // keeps the ret code it arrived with.
                if (token.localRetCode == WeChatLoginAccessTokenResult.LocalRetCode.ERR_OK) {
                    token.setRetCode(SocialDef.RetCode_Success);
                    result.setReason("登录成功");
                } else {
                    // The reason falls back to the local code as text when WeChat sent no errMsg,
                    // for example after a failed request.
                    token.setReason(token.errMsg == null ? String.valueOf(token.localRetCode) : token.errMsg);
                    result.setRetCode(SocialDef.RetCode_Fail);
                    result.setReason("获取access_token失败: " + token.getReason());
                }
                finishLogin(result);
            }
        });
    }

    private void finishLogin(final WeChatLoginResult result) {
        // Posted so the stored state and the callback change and run on the main thread, whatever
        // thread finished the login.
        HandlerUtil.post(new Runnable() {
            @Override
            public void run() {
                if (result.getRetCode() == SocialDef.RetCode_Success) {
                    loginResult = result;
                    // A new account makes the old profile stale, so updateUserInfo has to be
                    // called again.
                    userInfo = null;
                }
                LoginCallback callback = loginCallback;
                // Cleared before the call, so a login started inside the callback keeps its own
                // callback.
                loginCallback = null;
                if (callback != null) {
                    callback.onResult(result);
                }
            }
        });
    }

    /**
     * Fetches the signed-in user's profile with the stored token; fails at once when not signed in.
     */
    public void updateUserInfo(final UpdateUserInfoCallback callback) {
        if (!isLogined()) {
            WeChatUserInfo info = new WeChatUserInfo();
            info.setReason("未登录");
            callback.onResult(info);
            return;
        }
        // The token is captured now, so a later sign-in does not change which token this request
        // uses.
        final WeChatLoginAccessTokenResult token = loginResult.accessTokenResult;
        TaskManager.getInstance().runProxy(new Runnable() {
            @Override
            public void run() {
                final WeChatUserInfo info = new WeChatUserInfo();
                // info.parse receives the response body, or null when httpGet failed.
                if (!info.parse(httpGet("/sns/userinfo?access_token=" + encode(token.accessToken) + "&openid=" + encode(token.openid)))) {
                    info.setReason("获取用户信息失败");
                }
                // The token is attached whether or not the profile arrived.
                info.setToken(token.accessToken);
                HandlerUtil.post(new Runnable() {
                    @Override
                    public void run() {
                        // Only a successful profile replaces userInfo; the callback is called
                        // either way, on the main thread.
                        if (info.getRetCode() == SocialDef.RetCode_Success) {
                            userInfo = info;
                        }
                        callback.onResult(info);
                    }
                });
            }
        });
    }

    public void shareWebpage(String url, String title, String desc, int scene, Bitmap bitmap, ShareCallback callback) {
        share(new WXWebpageObject(url), title, desc, scene, bitmap, callback);
    }

    public void shareImage(String title, String desc, int scene, Bitmap bitmap, ShareCallback callback) {
        // A null bitmap sends an empty WXImageObject and no thumbnail.
        share(bitmap == null ? new WXImageObject() : new WXImageObject(bitmap), title, desc, scene, bitmap, callback);
    }

    public void shareMiniProgram(String url, String userName, String path, String title, String desc, int scene, Bitmap bitmap, ShareCallback callback) {
        WXMiniProgramObject miniProgram = new WXMiniProgramObject();
        miniProgram.webpageUrl = url;
        miniProgram.userName = userName;
        miniProgram.path = path;
        share(miniProgram, title, desc, scene, bitmap, callback);
    }

    public void shareText(String title, String desc, int scene, ShareCallback callback) {
        // desc serves as both the shared text and the description, and no thumbnail is attached.
        share(new WXTextObject(desc), title, desc, scene, null, callback);
    }

    public void shareVideo(String videoUrl, String videoLowBandUrl, String title, String desc, int scene, Bitmap bitmap, ShareCallback callback) {
        WXVideoObject video = new WXVideoObject();
        video.videoUrl = videoUrl;
        video.videoLowBandUrl = videoLowBandUrl;
        share(video, title, desc, scene, bitmap, callback);
    }

    /**
     * gifPath is a file path or an asset name; its bytes are sent, as WeChat cannot read the
     * app's own files.
     */
    public void shareGif(String title, String desc, int scene, String gifPath, Bitmap bitmap, ShareCallback callback) {
        share(new WXEmojiObject(readBytes(gifPath)), title, desc, scene, bitmap, callback);
    }

    private void share(WXMediaMessage.IMediaObject object, String title, String desc, int scene, Bitmap bitmap, ShareCallback callback) {
        WXMediaMessage message = new WXMediaMessage(object);
        message.title = title;
        message.description = desc;
        if (bitmap != null) {
            // Trace: a 600x400 bitmap gives height 150*400/600 = 100, so a 150x100 thumbnail; the
            // Math.max guards stop a zero width from dividing by zero and a zero height from
            // reaching createScaledBitmap.
            int height = Math.max(1, THUMB_SIZE * bitmap.getHeight() / Math.max(1, bitmap.getWidth()));
            message.setThumbImage(Bitmap.createScaledBitmap(bitmap, THUMB_SIZE, height, true));
        }
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = String.valueOf(System.currentTimeMillis());
        req.message = message;
        // 0 chat, 1 timeline, 2 favourite: the SDK's WXScene values
        req.scene = scene;
        // Set before sendReq; a second share before the first answer replaces it, and only the
        // newer callback is called.
        shareCallback = callback;
        if (!sendReq(req)) {
            WeChatShareResult result = new WeChatShareResult();
            result.setReason("微信未安装或无法调起");
            callback.onResult(result);
        }
    }

    /**
     * WeChat's share answer, from WeChatEventHandler.
     */
    void onShareResult(WeChatShareResult result) {
        // Read and cleared first, so each callback fires at most once; an answer with no pending
        // share is dropped.
        ShareCallback callback = shareCallback;
        shareCallback = null;
        if (callback != null) {
            callback.onResult(result);
        }
    }

    /**
     * Opens the mini program userName at path (release version).
     */
    public void launchMiniProgram(String userName, String path) {
        WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
        req.userName = userName;
        req.path = path;
        req.miniprogramType = WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE;
        // The request is sent without a callback; only whether sendReq accepted it is logged.
        LogUtil.i(TAG, "launchMiniProgram " + userName + " " + sendReq(req));
    }

    private boolean sendReq(BaseReq req) {
        // False before init created the api, without calling the SDK.
        return api != null && api.sendReq(req);
    }

    private String httpGet(String pathAndQuery) {
        HttpURLConnection connection = null;
        try {
            // The base is read from meta-data on every call; both timeouts are 10 seconds.
            connection = (HttpURLConnection) new URL(CommonUtils.getMetaData(context, "WX_OAUTH_BASE") + pathAndQuery).openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            // getInputStream throws for HTTP error statuses, so those also end in the catch and
            // return null.
            return new String(readAll(connection.getInputStream()), "UTF-8");
        } catch (Exception e) {
            LogUtil.e(TAG, "request failed: " + e);
            return null;
        } finally {
            if (connection != null) {
                // Disconnect runs on success and failure alike, releasing the connection.
                connection.disconnect();
            }
        }
    }

    private byte[] readBytes(String path) {
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        try {
            File file = new File(path);
            // A path naming an existing file is read from disk; anything else is opened as an
            // asset, and a failure of either gives null.
            return readAll(file.exists() ? new FileInputStream(file) : context.getAssets().open(path));
        } catch (Exception e) {
            LogUtil.e(TAG, "cannot read " + path + ": " + e);
            return null;
        }
    }

    private static byte[] readAll(InputStream input) throws java.io.IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            // Reads 8192-byte chunks until read returns -1; the finally closes the stream even
            // when reading fails, so callers need not.
            for (int n; (n = input.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } finally {
            input.close();
        }
    }

    private static String encode(String value) {
        try {
            // A null value encodes as an empty string; UTF-8 is always supported, so the catch is
            // not reached in practice.
            return URLEncoder.encode(value == null ? "" : value, "UTF-8");
        } catch (java.io.UnsupportedEncodingException e) {
            return "";
        }
    }
}
