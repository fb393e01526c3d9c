/*
 * Opens web pages, links and in-app screens from a game context, and sends level results to a
 * server. Most page openers pass a fixed title and a flag to openDialogWebView, which starts
 * AppWebView only when the context is an Activity. openUrl, openHeadlineWeb and openInnerUrl post
 * their work through HandlerUtil and then start a VIEW intent, a WebDialog or PsWebView. Level
 * data travels as a Base64 query string in the "value=" parameter: openActivityWeb extends an
 * existing one, and postLevelData builds a new one and posts it on a background thread.
 */
package com.brilavan.core.kinetic.web;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.brilavan.core.common.net.HttpClient;
import com.brilavan.core.common.pattern.SingletonParent;
import com.brilavan.core.common.utils.Base64Util;
import com.brilavan.core.common.utils.HandlerUtil;
import com.brilavan.core.common.utils.LogUtil;
import com.brilavan.core.kinetic.common.param.Utils;

public class WebUtil extends SingletonParent {
    /**
     * Returns the one instance that SingletonParent keeps for this class, cast back to WebUtil.
     */
    public static WebUtil getInstance(){
        return (WebUtil)SingletonParent.getInstance(WebUtil.class);
    }

    public void openActivityWeb(Context app,String baseUrl){
        String title = "【最新活动】";
        openDialogWebView(app, baseUrl,title,"Activity");
    }
    /**
     * Null, empty, or without "value=", opens nothing. Example: with value=Base64("a=1") and level
     * 3, score 10, coins 5, total 20, the payload becomes "a=1&level=3&score=10&coins=5&total=20",
     * is encoded again, and the page opens with the "Activity" flag.
     */
    public void openActivityWeb(Context app,String baseUrl,int level,int score,int coins,int total){
        if (baseUrl!=null && baseUrl.length()>0) {
            int startIndex = baseUrl.indexOf("value=");
            if (startIndex<0){
                return;
            }

            int valIndex = startIndex+"value=".length();
            // Everything after the first "value=" is decoded, so the encoded value must be the
            // last part of the URL.
            String payload = Base64Util.decode(baseUrl.substring(valIndex));

            payload += "&level=" + level + "&score=" + score + "&coins=" + coins + "&total=" + total;
            payload = Base64Util.encode(payload);
            // Keeps the URL up to and including "value=" and puts the new encoded payload after
            // it.
            baseUrl = baseUrl.substring(0, startIndex + "value=".length()) + payload;
            openActivityWeb(app, baseUrl);
        }
    }
    public void openUrl(final Context app,final String url){
        HandlerUtil.post(new Runnable() {
            @Override
            public void run() {
                // The intent has no new-task flag, so the context must be able to start activities
                // directly, such as an Activity.
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(url));
                // If no installed app can handle the URI, startActivity throws inside the posted
                // runnable.
                app.startActivity(intent);
            }
        });
    }
    public void openAppWebDialog(Context context){
        openDialogWebView(context, "http://g.publisher.example:6501/d", "【详情】", "");
    }
    public void openBonusWeb(Context app,String baseUrl){
        String title = "【最新排名】";
        openDialogWebView(app, baseUrl,title,"Bonus");
    }
    public void openCommunityActivity(Context app,String userId){
        try {
            // Checks that the class exists in the app before launching it, and only prints the
            // stack trace when it does not.
            Class.forName("com.libExtention.CommunityActivity");
            Intent intent = new Intent();
            intent.setClassName(app,"com.libExtention.CommunityActivity");
            intent.putExtra("userId", userId);
            app.startActivity(intent);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
    }
    /**
     * The title falls back to the app's label from PackageManager, and stays empty if the lookup
     * fails.
     */
    public void openDialogWebView(Context context,String url){
        String title = "";
        PackageManager pm = null;
        ApplicationInfo ai = null;
        try {
            pm = context.getApplicationContext().getPackageManager();
            ai = pm.getApplicationInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
        }
        if (ai != null){
            title = (String)pm.getApplicationLabel(ai);
        }
        openDialogWebView(context, url, title, "");
    }
    public void openDialogWebView(Context context,String url,String title,String flag){
        // A null or non-Activity context fails this check, so nothing opens and only an error is
        // logged.
        if (context instanceof Activity) {

            Intent intent = new Intent(context, AppWebView.class);
            intent.putExtra("linkUrl", url);
            intent.putExtra("title", title);
            // Callers in this class pass "Activity", "Bonus" or an empty string as the flag.
            intent.putExtra("flag", flag);
            context.startActivity(intent);
        }else{
            LogUtil.e("webUtil", "openDialogWebView fail, context is null or context can't instanceof Activity! url is " + url);
        }
    }

    public void openHeadlineWeb(final Activity activity, final String url){
        HandlerUtil.post(new Runnable() {
            @Override
            public void run() {
                // The dialog style is looked up by name at run time, and getIdentifier returns 0
                // when the style is absent.
                int style = activity.getResources().getIdentifier("CustomThemeDialog", "style", activity.getPackageName());
                WebDialog dialog = new WebDialog(activity, style, "【最新公告】", url);
                dialog.show();
            }
        });
    }

    /**
     * 打开内部链接，并通过Defender在链接上附加数据。
     * @param context
     * @param url
     * @param param
     */
    public void openInnerUrl(Context context,String url, String param){
        HandlerUtil.post(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(context, PsWebView.class);
                // Packs the link and the optional param, which may be null, into the single "info"
                // extra read by PsWebView.
                Defender info = new Defender();
                info.linkUrl = url;
                info.param = param;
                intent.putExtra("info", info);
                context.startActivity(intent);
            }
        });
    }
    public void openInnerUrl(Context context,String url){
        openInnerUrl(context, url, null);
    }
    public void openUserAgreement(Context context){
        openDialogWebView(context, "file:///android_asset/agreement.html", "《用户协议》", "");
    }

    public void postLevelData(Context app, int level, int score, int coins, int total){
        postLevelData(app, true, level, score, coins, total);
    }
    public void postLevelData(Context app, boolean isShow,int level, int score, int coins, int total){
        // When isShow is false, no request is built or sent.
        if (!isShow) return;
        // The device and app identifiers from Utils and the four stats form one query string,
        // which is Base64-encoded whole into value.
        String url = "http://ad.publisher.example:8998/AlonePostServlet?value=" + Base64Util.encode("pid=" + Utils.get_prjid() + "&lsn=" + Utils.get_lsn() + "&imsi=" + Utils.get_imsi() + "&chlid=" + Utils.getChannel() + "&appid=" + Utils.get_appid() + "&imei=" + Utils.get_imei() + "&level=" + level + "&score=" + score + "&coins=" + coins + "&total=" + total);
        // The request runs on its own thread, and any failure is only printed, with no retry or
        // result passed back.
        new Thread(){
            @Override
            public void run() {
                try {
                    new HttpClient().post(url,"");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

}
