package com.brilavan.host;

import java.util.HashMap;
import java.util.TreeMap;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the social part of the host game's native core: the SocialManagerNative natives only
 * tell the game a result, so each is logged in NativeHost (robolectric.properties `shadows=`), its
 * map with sorted keys.
 */
@Implements(className = "com.brilavan.social.SocialManagerNative", isInAndroidSdk = false)
public class ShadowSocialManagerNative {
    @Implementation
    protected static void nativeOnAskResult(HashMap<String, String> map) {
        NativeHost.log("nativeOnAskResult " + new TreeMap<>(map));
    }

    @Implementation
    protected static void nativeOnInviteResult(HashMap<String, String> result) {
        NativeHost.log("nativeOnInviteResult " + new TreeMap<>(result));
    }

    @Implementation
    protected static void nativeOnLoginResult(int agentType, HashMap<String, String> result) {
        NativeHost.log("nativeOnLoginResult " + agentType + " " + new TreeMap<>(result));
    }

    @Implementation
    protected static void nativeOnLoginStatusChanged(int agentType, int loginStatus) {
        NativeHost.log("nativeOnLoginStatusChanged " + agentType + " " + loginStatus);
    }

    @Implementation
    protected static void nativeOnUpdateFriendInfoFinish(int agentType, HashMap<String, String> result) {
        NativeHost.log("nativeOnUpdateFriendInfoFinish " + agentType + " " + new TreeMap<>(result));
    }

    @Implementation
    protected static void nativeOnUpdateInviteFriendInfoFinish(int agentType, HashMap<String, String> result) {
        NativeHost.log("nativeOnUpdateInviteFriendInfoFinish " + agentType + " " + new TreeMap<>(result));
    }

    @Implementation
    protected static void nativeOnUpdateUserInfoFinish(int agentType, HashMap<String, String> result) {
        NativeHost.log("nativeOnUpdateUserInfoFinish " + agentType + " " + new TreeMap<>(result));
    }

    @Implementation
    protected static void nativeOnShareResult(HashMap<String, String> result) {
        NativeHost.log("nativeOnShareResult " + new TreeMap<>(result));
    }
}
