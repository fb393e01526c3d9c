/*
 * Static facade over the SocialManager singleton. Each plain method forwards one call, while the
 * native methods are implemented outside Java and carry results back. Posted requests such as
 * login, share and updateUserInfo return at once. Their outcomes arrive later through the native
 * hooks, which the callback classes and SocialManager's anonymous callbacks invoke with maps built
 * by getHashMap.
 */
package com.brilavan.social;

import java.util.HashMap;

public final class SocialManagerNative {
    /**
     * Does nothing; agent loading happens in SocialManager.init, which activityOnCreate triggers.
     */
    public static void init() {
    }

    public static void askPeopleForSomething(
            int type,
            String[] params,
            String title,
            String message,
            int agentType) {
        SocialManager.getInstance().askPeopleForSomething(type, params, title, message, agentType);
    }

    /**
     * Receives the flattened result of askPeopleForSomething.
     */
    public static native void nativeOnAskResult(HashMap<String, String> map);

    /**
     * Returns null when no agent matches or when the agent has no result; getUserInfo below does
     * the same.
     */
    public static HashMap<String, String> getLoginResult(int agentType) {
        return SocialManager.getInstance().getLoginResult(agentType);
    }

    public static HashMap<String, String> getUserInfo(int agentType) {
        return SocialManager.getInstance().getUserInfo(agentType);
    }

    public static boolean isInited(int agentType) {
        return SocialManager.getInstance().isInited(agentType);
    }

    public static boolean isLogined(int agentType) {
        return SocialManager.getInstance().isLogined(agentType);
    }

    public static boolean isSupportSocialAgent(int agentType) {
        return SocialManager.getInstance().isSupportSocialAgent(agentType);
    }

    public static void launchMiniProgram(int agentType, String userName, String path) {
        SocialManager.getInstance().launchMiniProgram(agentType, userName, path);
    }

    public static void launchPage(int platform, String pageid, String webUrl) {
        SocialManager.getInstance().launchPage(platform, pageid, webUrl);
    }

    /**
     * Returns before the invite runs, and the callback SocialManager passes ignores the agent's
     * result.
     */
    public static void invite(HashMap<String, String> params) {
        SocialManager.getInstance().invite(params);
    }

    /**
     * Queues the login; the outcome comes through nativeOnLoginResult only if an agent for the
     * type exists when the task runs.
     */
    public static void login(int agentType) {
        SocialManager.getInstance().login(agentType);
    }

    public static void login(int agentType, int permissionType) {
        SocialManager.getInstance().login(agentType, permissionType);
    }


    public static void logout(int agentType) {
        SocialManager.getInstance().logout(agentType);
    }

    public static void openApplication(int agentType) {
        SocialManager.getInstance().openApplication(agentType);
    }

    public static void setUserInfo(int agentType, HashMap<String, String> userInfo) {
        SocialManager.getInstance().setUserInfo(agentType, userInfo);
    }

    public static void share(HashMap<String, String> params) {
        SocialManager.getInstance().share(params);
    }

    /**
     * Base and typed updates both report through nativeOnUpdateUserInfoFinish.
     */
    public static void updateUserInfo(int agentType, int permissionType) {
        SocialManager.getInstance().updateUserInfo(agentType, permissionType);
    }

    /**
     * The boxed Boolean is false when params, platform or the agent is missing.
     */
    public static Boolean inviteEnable(HashMap<String, String> params) {
        return SocialManager.getInstance().inviteEnable(params);
    }

    public static native void nativeOnInviteResult(HashMap<String, String> result);

    /**
     * Called by both login callback classes with the task's agent type and the flattened result.
     */
    public static native void nativeOnLoginResult(int agentType, HashMap<String, String> result);

    public static native void nativeOnLoginStatusChanged(int agentType, int loginStatus);


    public static native void nativeOnUpdateFriendInfoFinish(int agentType, HashMap<String, String> result);

    public static native void nativeOnUpdateInviteFriendInfoFinish(int agentType, HashMap<String, String> result);

    public static native void nativeOnUpdateUserInfoFinish(int agentType, HashMap<String, String> result);

    public static native void nativeOnShareResult(HashMap<String, String> result);
}
