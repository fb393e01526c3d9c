/*
 * Adapts the WeChat integration to the BaseSocialAgent interface used by the social layer. Most
 * calls forward to the WeChatApi singleton, and results from its callbacks reach the caller's
 * SocialResultCallback unchanged. share holds the main logic. It reads a string parameter map,
 * picks a scene and a share type, and resolves a thumbnail bitmap from several sources, with the
 * app icon as the fallback. It then calls one WeChatApi share method.
 */
package com.brilavan.social.wechat;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Log;

import com.brilavan.core.common.utils.BitmapUtils;
import com.brilavan.core.common.utils.FileUtils;
import com.brilavan.core.kinetic.api.CoreManager;
import com.brilavan.core.kinetic.common.param.Utils;
import com.brilavan.social.BaseSocialAgent;
import com.brilavan.social.SocialDef;
import com.brilavan.social.SocialResult;
import com.brilavan.social.SocialResultCallback;

import java.util.HashMap;

public class WeChatSocialAgent extends BaseSocialAgent {
    @Override
    public int getType() {
        return SocialDef.TYPE_WX;
    }

    @Override
    public void init(Context context, Runnable runnable) {
        // The superclass init runs first; WeChatApi's completion callback then runs the runnable
        // only when init reports success.
        super.init(context, runnable);
        WeChatApi.getInstance().init(context, new WeChatApi.InitCallback() {
            @Override
            public void onInitFinish(boolean success) {
                if (success) {
                    runnable.run();
                }
            }
        }, true);
    }

    @Override
    public SocialResult getUserInfo() {
        return WeChatApi.getInstance().getUserInfo();
    }

    @Override
    public SocialResult getLoginResult() {
        return WeChatApi.getInstance().getLoginResult();
    }

    @Override
    public boolean isInited() {
        return WeChatApi.getInstance().isInited();
    }

    @Override
    public boolean isSupport() {
        return WeChatApi.getInstance().isWXAppInstalled() && WeChatApi.getInstance().isWXAppSupportAPI();
    }

    @Override
    public boolean isLogined() {
        return WeChatApi.getInstance().isLogined();
    }

    @Override
    public void login(final SocialResultCallback callback) {
        // The WeChat-specific result goes to the generic callback as-is, so callers can downcast
        // it to WeChatLoginResult.
        WeChatApi.getInstance().login(new WeChatApi.LoginCallback() {
            @Override
            public void onResult(WeChatLoginResult weChatLoginResult) {
                callback.onResult(weChatLoginResult);
            }
        });
    }

    @Override
    public void logout() {
    }

    @Override
    public void updateUserInfo(final SocialResultCallback callback) {
        WeChatApi.getInstance().updateUserInfo(new WeChatApi.UpdateUserInfoCallback() {
            @Override
            public void onResult(WeChatUserInfo weChatUserInfo) {
                callback.onResult(weChatUserInfo);
            }
        });
    }

    @Override
    public void updateUserInfo(SocialResultCallback callback, int sexSrc) {
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
    }

    @Override
    public void askPeopleForSomething(int tag, String[] frds, String msg, String openVoiceChannel, SocialResultCallback callback) {
    }

    @Override
    public void share(HashMap<String, String> param, final SocialResultCallback callback) {

        String shareTo = param.get("shareTo");
        String url = param.get("url");
        // An absent or empty url is replaced with a fixed default page, so webpage and
        // mini-program shares are never sent without a link.
        if (url == null || url.length() == 0) url = "http://www.qq.com";

        String title = param.get("title");
        String des = param.get("text");
        String picPath = param.get("imagePath");
        String imagUrl = param.get("imageUrl");
        String thumbPath = param.get("thumbImage");

        String videoUrl = param.get("videoUrl");

        String videoLowBandUrl = param.get("videoLowBandUrl");
        // 0: image, 1: webpage, 2: mini program, 3: text, 4: video, 5: gif
        int type = SocialDef.ShareTypeJumpLink;

        // An unparsable shareType is ignored and the jump-link default kept; a value matching none
        // of the branches below sends nothing and never calls back.
        if (null != param.get("shareType")) {
            try {
                type = Integer.parseInt(param.get("shareType"));
            } catch (Exception e) {

            }
        }

        String path = null, name = null;
        int scene = 0;
        // shareTo carries the scene as a decimal string; a missing or non-numeric value leaves
        // scene at 0.
        try {
            scene = Integer.parseInt(shareTo);
        } catch (Exception e) {

        }
        Bitmap bitmap = null;

        // The thumbnail comes from the first source that yields a bitmap: thumbImage path, then
        // imageUrl, then imagePath. For example, with only imagePath set, the first two steps are
        // skipped.
        if (!TextUtils.isEmpty(thumbPath)) {
            bitmap = BitmapUtils.getBitmapFromPath(thumbPath);
        }
        if (bitmap == null && !TextUtils.isEmpty(imagUrl)) {
            bitmap = BitmapUtils.getBitmapFromUrl(imagUrl);
        }
        if (bitmap == null && !TextUtils.isEmpty(picPath)) {
            bitmap = BitmapUtils.getBitmapFromPath(picPath);
        }

        // If every source fails, the drawable named icon is looked up by name in the package that
        // Utils.get_package_name() returns.
        if (bitmap == null) {
            Resources resources = CoreManager.getInstance().getContext().getResources();
            bitmap = BitmapUtils.getBitmapFromResource(resources, resources.getIdentifier("icon", "drawable", Utils.get_package_name()));
        }

        // One wrapper serves every share type and forwards the WeChatShareResult to the caller.
        WeChatApi.ShareCallback weChatShareCallback = new WeChatApi.ShareCallback() {
            @Override
            public void onResult(WeChatShareResult weChatShareResult) {
                callback.onResult(weChatShareResult);
            }
        };

        if (type == SocialDef.ShareTypeJumpLink) {
            WeChatApi.getInstance().shareWebpage(url, title, des, scene, bitmap, weChatShareCallback);
        } else if (type == SocialDef.ShareTypeBigPicture) {
            // Image shares send the resolved bitmap to shareImage, not the imagePath file itself.
            WeChatApi.getInstance().shareImage(title, des, scene, bitmap, weChatShareCallback);
        } else if (type == SocialDef.ShareTypeMiniProgram) {
            // Mini-program shares read path and userName from the map, with empty strings for
            // absent keys, and pass url along with them.
            path = emptyIfNull(param.get("path"));
            name = emptyIfNull(param.get("userName"));
            WeChatApi.getInstance().shareMiniProgram(url, name, path, title, des, scene, bitmap, weChatShareCallback);

        } else if (type == SocialDef.ShareTypeText) {
            // Text shares pass only title, text and scene.
            WeChatApi.getInstance().shareText(title, des, scene, weChatShareCallback);
        } else if (type == SocialDef.ShareTypeVideo) {
            path = emptyIfNull(param.get("path"));
            WeChatApi.getInstance().shareVideo(videoUrl, videoLowBandUrl, title, des, scene, bitmap, weChatShareCallback);
        } else if (type == SocialDef.ShareTypeGIF) {
            // A GIF share needs a file path. picPath is kept if it exists as an asset or a plain
            // file. Otherwise imageUrl is downloaded to shareGif.gif in the activity's external
            // files directory. With neither, null is passed to shareGif.
            if (FileUtils.isAssetsFileExists(picPath, CoreManager.getInstance().getContext()) || FileUtils.isFileExists(picPath)) {
                Log.i("SHLog", "本地" + picPath);
            } else if (!TextUtils.isEmpty(imagUrl)) {
                picPath = BitmapUtils.downloadFromUrl(imagUrl, (CoreManager.getInstance().getActivity()).getExternalFilesDir(null).getAbsolutePath() + "/shareGif.gif");
                Log.i("SHLog", "网络" + picPath);
            } else {
                picPath = null;
            }
            Log.i("SHLog", "最终" + picPath);
            WeChatApi.getInstance().shareGif(title, des, scene, picPath, bitmap, weChatShareCallback);
        }

    }

    @Override
    public void openApplication() {
        try {
            // WeChat's launcher activity is started directly by component name; NEW_TASK is what
            // Android requires when starting an activity from a non-activity context.
            Intent intent = new Intent(Intent.ACTION_MAIN);
            ComponentName cmp = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.LauncherUI");
            intent.addCategory(intent.CATEGORY_LAUNCHER);
            intent.addFlags(intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setComponent(cmp);

            CoreManager.getInstance().getContext().startActivity(intent);

        } catch (ActivityNotFoundException e) {
            // Reached when WeChat isn't installed: startActivity throws and the user is asked to
            // install it.
            showText("检查到您手机没有安装微信，请安装后使用该功能");
        }
    }

    @Override
    public void launchMiniProgram(String userName, String path) {
        WeChatApi.getInstance().launchMiniProgram(userName, path);
    }

    @Override
    public String getAppid() {
        return WeChatApi.getInstance().getAppid();
    }

    /**
     * Lets share hand absent map entries to WeChatApi as empty strings rather than null.
     */
    public String emptyIfNull(String sourceValue) {
        return sourceValue == null ? "" : sourceValue;
    }

    @Override
    public HashMap<String, String> getBaseInfo() {
        // Exposes the configuration constants held on WeChatApi under fixed key names.
        HashMap<String, String> baseInfo = new HashMap<>();
        baseInfo.put("APP_ID", WeChatApi.APP_ID);
        baseInfo.put("APP_SECRET", WeChatApi.APP_SECRET);
        baseInfo.put("MCH_ID", WeChatApi.MCH_ID);
        baseInfo.put("API_KEY", WeChatApi.API_KEY);
        baseInfo.put("NOTIFYURL", WeChatApi.NOTIFYURL);
        return baseInfo;
    }
}
