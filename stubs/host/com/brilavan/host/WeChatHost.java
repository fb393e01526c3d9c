package com.brilavan.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Bundle;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for WeChat, which is not installed here and whose servers cannot be had (the real open
 * SDK stays in use and answers "not installed" to every request). It plays WeChat's part only as
 * far as the app's code needs to run:
 * - the WeChat app: after a request, it delivers WeChat's answer (sign-in or share) to the app's
 *   <package>.wxapi.WXEntryActivity through the SDK's own message channel, as WeChat would;
 * - the OAuth server: a local HTTP server on 127.0.0.1 answers /sns/oauth2/access_token and
 *   /sns/userinfo from the request (the app's id and secret, the codes and tokens it issued), and
 *   the app's WX_OAUTH_BASE meta-data is pointed at it.
 */
public final class WeChatHost {
    private final Application app = RuntimeEnvironment.getApplication();
    private final HttpServer server;
    private final Map<String, String> codes = new HashMap<>();   // code -> nickname, single use
    private final Map<String, String> tokens = new HashMap<>();  // access token -> openid
    private final Map<String, String> names = new HashMap<>();   // openid -> nickname
    private int issued;

    public WeChatHost() throws java.io.IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/sns/oauth2/access_token", exchange -> answer(exchange, () -> token(query(exchange))));
        server.createContext("/sns/userinfo", exchange -> answer(exchange, () -> userInfo(query(exchange))));
        server.start();
        metaData().putString("WX_OAUTH_BASE", "http://127.0.0.1:" + server.getAddress().getPort());
    }

    public void stop() {
        server.stop(0);
    }

    /** Makes WeChat's launcher screen reachable, as when the app is installed. */
    public void installLauncher() {
        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        weChat.applicationInfo = new ApplicationInfo();
        weChat.applicationInfo.packageName = weChat.packageName;
        ActivityInfo launcher = new ActivityInfo();
        launcher.packageName = weChat.packageName;
        launcher.name = "com.tencent.mm.ui.LauncherUI";
        launcher.exported = true;
        launcher.applicationInfo = weChat.applicationInfo;
        weChat.activities = new ActivityInfo[] {launcher};
        shadowOf(app.getPackageManager()).installPackage(weChat);
    }

    /** The user signs in as nickname: WeChat answers the sign-in request with a fresh code. */
    public void signIn(String nickname) {
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.code = "code" + (++issued);
        resp.state = "state";
        resp.lang = "zh_CN";
        resp.country = "CN";
        synchronized (this) {
            codes.put(resp.code, nickname);
        }
        deliver(resp);
    }

    /** WeChat answers the sign-in request with an error code, e.g. -2 (user went back) or -4 (denied). */
    public void refuseSignIn(int errCode) {
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = errCode;
        deliver(resp);
    }

    /** WeChat answers the share request with errCode (0 sent, -2 user went back). */
    public void answerShare(int errCode) {
        SendMessageToWX.Resp resp = new SendMessageToWX.Resp();
        resp.errCode = errCode;
        deliver(resp);
    }

    private void deliver(BaseResp resp) {
        Bundle bundle = new Bundle();
        resp.toBundle(bundle);
        bundle.putString(ConstantsAPI.Token.WX_TOKEN_KEY, ConstantsAPI.Token.WX_TOKEN_VALUE_MSG);
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = app.getPackageName();
        args.content = "weixin://sendresp?appid=" + metaData().getString("WX_APPID");
        args.bundle = bundle;
        shadowOf(app).clearNextStartedActivities();
        if (!MMessageActV2.send(app, args)) {
            throw new IllegalStateException("the SDK did not send the answer");
        }
        Intent intent = shadowOf(app).getNextStartedActivity();
        ActivityInfo info = app.getPackageManager().resolveActivity(intent, 0).activityInfo;
        String name = info.targetActivity != null ? info.targetActivity : info.name;
        try {
            Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class), intent).create();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private synchronized JSONObject token(Map<String, String> q) throws Exception {
        Bundle meta = metaData();
        if (!String.valueOf(meta.getString("WX_APPID")).equals(q.get("appid")) || !String.valueOf(meta.getString("WX_APPSECRET")).equals(q.get("secret"))) {
            return error(40125, "invalid appsecret");
        }
        String nickname = codes.remove(q.get("code"));
        if (nickname == null || !"authorization_code".equals(q.get("grant_type"))) {
            return error(40029, "invalid code");
        }
        String openid = "o" + Integer.toHexString((q.get("appid") + nickname).hashCode());
        String accessToken = "at" + Integer.toHexString((q.get("code") + q.get("secret")).hashCode());
        tokens.put(accessToken, openid);
        names.put(openid, nickname);
        // The real OAuth server lets the access token lapse after expires_in seconds and serves
        // /sns/oauth2/refresh_token. It returns unionid only for apps bound to an Open Platform
        // account. Here tokens never lapse, the refresh token is just "rt" plus the access token,
        // no refresh path is served, and a unionid always comes back.
        return new JSONObject().put("access_token", accessToken).put("expires_in", 7200)
                .put("refresh_token", "rt" + accessToken).put("openid", openid).put("scope", "snsapi_userinfo")
                .put("unionid", "u" + Integer.toHexString(nickname.hashCode()));
    }

    private synchronized JSONObject userInfo(Map<String, String> q) throws Exception {
        String openid = tokens.get(q.get("access_token"));
        if (openid == null) {
            return error(40001, "invalid credential, access_token is invalid");
        }
        if (!openid.equals(q.get("openid"))) {
            return error(40003, "invalid openid");
        }
        String nickname = names.get(openid);
        // The real /sns/userinfo reports the user's sex, region, avatar URL and a privilege list.
        // This answer always gives sex 0 and empty region and avatar fields, and it has no
        // privilege key.
        return new JSONObject().put("openid", openid).put("nickname", nickname).put("sex", 0)
                .put("province", "").put("city", "").put("country", "").put("headimgurl", "")
                .put("unionid", "u" + Integer.toHexString(nickname.hashCode()));
    }

    private static JSONObject error(int code, String message) throws Exception {
        return new JSONObject().put("errcode", code).put("errmsg", message);
    }

    private interface Answer {
        JSONObject get() throws Exception;
    }

    private static void answer(HttpExchange exchange, Answer answer) {
        try (OutputStream out = exchange.getResponseBody()) {
            byte[] bytes = answer.get().toString().getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            exchange.sendResponseHeaders(200, bytes.length);
            out.write(bytes);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static Map<String, String> query(HttpExchange exchange) {
        Map<String, String> map = new HashMap<>();
        Uri uri = Uri.parse(exchange.getRequestURI().toString());
        for (String key : uri.getQueryParameterNames()) {
            map.put(key, uri.getQueryParameter(key));
        }
        return map;
    }

    /** The app's meta-data as the package manager hands it out (the ad stand-in points a setting there too). */
    static Bundle metaData() {
        Application app = RuntimeEnvironment.getApplication();
        try {
            return shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
