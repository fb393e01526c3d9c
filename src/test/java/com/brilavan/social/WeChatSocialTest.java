/*
 * Tests reach WeChat through SocialManagerNative, the game-facing entry, and through SocialManager
 * with callbacks. They read outcomes from NativeHost.calls for results reported to native code,
 * from ShadowLog under the SocialManager and WeChatApi tags, and from the Toast and application
 * shadows. WeChatHost's answers arrive off the main thread, so the tests alternate idling the main
 * looper with short sleeps until the expected state shows. Each test builds its own WeChatHost and
 * stops it afterwards.
 */
package com.brilavan.social;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;

import com.brilavan.core.kinetic.api.DNSDK;
import com.brilavan.host.NativeHost;
import com.brilavan.host.WeChatHost;
import com.brilavan.social.wechat.WeChatApi;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * The social jobs from the game's entry points, once an activity has forwarded its start: WeChat is not
 * installed here, so requests fail at once, and WeChatHost gives WeChat's answers and runs its OAuth
 * server on 127.0.0.1.
 */
@RunWith(RobolectricTestRunner.class)
public class WeChatSocialTest {
    /**
     * Reason text that the tests match for the WeChat-missing failure in logs, native calls and
     * callbacks.
     */
    private static final String NOT_INSTALLED = "微信未安装或无法调起";
    private final Application app = RuntimeEnvironment.getApplication();
    private WeChatHost weChat;

    @Before
    public void start() throws Exception {
        weChat = new WeChatHost();
        // the game's activity forwards its start to DNSDK, which starts SocialManager and its agents
        DNSDK.activityOnCreate(Robolectric.buildActivity(Activity.class).setup().get());
        // Runs the work posted during start so that the WeChat agent is initialized before any
        // test calls in.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void stop() {
        weChat.stop();
    }

    private static void idleUntil(BooleanSupplier done) throws InterruptedException {
        // Up to 1500 rounds of 20 ms, about 30 s; each round runs posted main-looper work and then
        // lets background threads progress.
        for (int i = 0; i < 1500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // Fails the test if the condition never held within the limit.
        assertTrue(done.getAsBoolean());
    }

    private static String lastCall(String name) {
        // Keeps the latest match, because earlier calls stay in the list.
        String found = null;
        for (String call : NativeHost.calls) {
            if (call.startsWith(name)) {
                found = call;
            }
        }
        return found;
    }

    private static List<String> socialLogs() {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("SocialManager")) {
            messages.add(item.msg);
        }
        return messages;
    }

    @Test
    public void signInReachesTheGameAndTheUserInfoFollows() throws Exception {
        assertTrue(SocialManagerNative.isInited(SocialDef.TYPE_WX));
        assertFalse(SocialManagerNative.isSupportSocialAgent(SocialDef.TYPE_WX));
        assertNull(SocialManagerNative.getLoginResult(SocialDef.TYPE_WX));

        SocialManagerNative.login(SocialDef.TYPE_WX);
        shadowOf(Looper.getMainLooper()).idle();
        // With WeChat missing, login fails at once and the native callback carries that reason.
        assertTrue(lastCall("nativeOnLoginResult").contains("reason=" + NOT_INSTALLED));

        // signIn answers the pending login with an authorization; the token exchange with the
        // local OAuth server finishes in the background, so the test waits with idleUntil.
        weChat.signIn("Ann");
        idleUntil(() -> SocialManagerNative.isLogined(SocialDef.TYPE_WX));
        HashMap<String, String> login = SocialManagerNative.getLoginResult(SocialDef.TYPE_WX);
        // A successful login stores retCode "1" and loginType "1" in the result map.
        assertEquals("1", login.get("retCode"));
        assertEquals("1", login.get("loginType"));
        assertTrue(lastCall("nativeOnLoginResult").contains("LoginAccessTokenResult_accessToken=" + login.get("LoginAccessTokenResult_accessToken")));

        SocialManagerNative.updateUserInfo(SocialDef.TYPE_WX, SocialDef.UpdateTypeBaseInfo);
        idleUntil(() -> SocialManagerNative.getUserInfo(SocialDef.TYPE_WX) != null);
        HashMap<String, String> user = SocialManagerNative.getUserInfo(SocialDef.TYPE_WX);
        assertEquals("Ann", user.get("nickname"));
        // The user info carries the same openid and access token as the login result.
        assertEquals(login.get("LoginAccessTokenResult_openid"), user.get("openid"));
        assertEquals(login.get("LoginAccessTokenResult_accessToken"), user.get("accesstoken"));
        assertTrue(lastCall("nativeOnUpdateUserInfoFinish").contains("nickname=Ann"));
    }

    @Test
    public void cancelDenialAndARefusedTokenLeaveTheUserSignedOut() throws Exception {
        final List<SocialResult> results = new ArrayList<>();
        SocialResultCallback callback = results::add;
        SocialManager social = SocialManager.getInstance();

        social.updateUserInfo(SocialDef.TYPE_WX, callback);
        social.login(SocialDef.TYPE_WX, callback);
        shadowOf(Looper.getMainLooper()).idle();
        // The two callbacks arrive in call order: updateUserInfo fails with the not-signed-in
        // reason, then login fails because WeChat is missing.
        assertEquals("未登录", results.get(0).getReason());
        assertEquals(SocialDef.RetCode_Fail, results.get(1).getRetCode());

        // The refusal answers the login still pending from above, and code -2 gives
        // RetCode_Cancel; each later login adds its own immediate failure first, so the count goes
        // 3, then 5, then 7.
        weChat.refuseSignIn(-2);
        idleUntil(() -> results.size() == 3);
        assertEquals(SocialDef.RetCode_Cancel, results.get(2).getRetCode());

        social.login(SocialDef.TYPE_WX, callback);
        weChat.refuseSignIn(-4);
        idleUntil(() -> results.size() == 5);
        assertEquals(SocialDef.RetCode_Fail, results.get(4).getRetCode());

        // With a wrong app secret, the token exchange fails even after a successful sign-in; the
        // server's "invalid appsecret" reason reaches the callback and the user stays signed out.
        WeChatApi.APP_SECRET = "stale";
        social.login(SocialDef.TYPE_WX, callback);
        weChat.signIn("Bob");
        idleUntil(() -> results.size() == 7);
        assertEquals(SocialDef.RetCode_Fail, results.get(6).getRetCode());
        assertTrue(results.get(6).getReason().contains("invalid appsecret"));
        assertFalse(SocialManagerNative.isLogined(SocialDef.TYPE_WX));
    }

    @Test
    public void everyShareTypeGoesToWeChatAndItsAnswerIsReported() throws Exception {
        // Shares each type from ShareTypeBigPicture through ShareTypeGIF to WeChat (platform 1);
        // with WeChat missing, every one is expected to log the failure reason, six in all.
        for (int type = SocialDef.ShareTypeBigPicture; type <= SocialDef.ShareTypeGIF; type++) {
            HashMap<String, String> params = new HashMap<>();
            params.put("platform", "1");
            params.put("shareType", String.valueOf(type));
            params.put("shareTo", "1");
            params.put("title", "t" + type);
            params.put("text", "d" + type);
            SocialManagerNative.share(params);
        }
        shadowOf(Looper.getMainLooper()).idle();
        int failed = 0;
        for (String message : socialLogs()) {
            failed += message.equals(NOT_INSTALLED) ? 1 : 0;
        }
        assertEquals(6, failed);

        // Code 0 from WeChat is logged as success under the SocialManager tag.
        weChat.answerShare(0);
        assertTrue(socialLogs().contains("成功"));
    }

    @Test
    public void miniProgramAndOpeningWeChat() throws Exception {
        SocialManagerNative.launchMiniProgram(SocialDef.TYPE_WX, "gh_0123", "pages/index");
        boolean launched = false;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("WeChatApi")) {
            // The mini-program call is logged with its id, its path and a false flag even though
            // WeChat is missing.
            launched |= item.msg.equals("launchMiniProgram gh_0123 false");
        }
        assertTrue(launched);

        // With activity checking on, starting an activity that nothing resolves throws, and
        // openApplication then shows its no-WeChat toast.
        shadowOf(app).checkActivities(true);
        SocialManagerNative.openApplication(SocialDef.TYPE_WX);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowToast.getTextOfLatestToast().contains("没有安装微信"));

        // installLauncher makes WeChat's launcher resolvable, so the next open starts it.
        weChat.installLauncher();
        SocialManagerNative.openApplication(SocialDef.TYPE_WX);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("com.tencent.mm.ui.LauncherUI", shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void facebookPageOpensInTheAppWhenInstalledElseOnTheWeb() {
        SocialManagerNative.launchPage(SocialDef.TYPE_WX, "1234", "brilavan");
        // launchPage with the WeChat type starts nothing.
        assertNull(shadowOf(app).getNextStartedActivity());

        SocialManagerNative.launchPage(SocialDef.TYPE_FACEBOOK, "1234", "brilavan");
        Intent web = shadowOf(app).getNextStartedActivity();
        // Without the Facebook app, the page name is used to build a web address.
        assertEquals("https://www.facebook.com/brilavan", web.getDataString());

        PackageInfo facebook = new PackageInfo();
        facebook.packageName = "com.facebook.katana";
        shadowOf(app.getPackageManager()).installPackage(facebook);
        SocialManagerNative.launchPage(SocialDef.TYPE_FACEBOOK, "1234", "brilavan");
        // With the Facebook package installed, the page id builds an app link instead of the web
        // address.
        assertEquals("fb://page/1234", shadowOf(app).getNextStartedActivity().getDataString());
    }
}
