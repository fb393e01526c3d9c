/*
 * Callback for logins started by LoginWithCallbackTask; it reports the flattened result with the
 * task's agent type.
 */
package com.brilavan.social;

import java.util.HashMap;

public class LoginWithCallbackCallback implements SocialResultCallback {
    public final LoginWithCallbackTask loginWithCallbackTask;


    public LoginWithCallbackCallback(LoginWithCallbackTask loginWithCallbackTask) {
        this.loginWithCallbackTask = loginWithCallbackTask;
    }


    @Override
    public void onResult(SocialResult result) {
        HashMap<String, String> map = new HashMap<String, String>();
        result.getHashMap(map);
        // This is the same native hook LoginCallback uses, so both login paths arrive at native
        // code the same way.
        SocialManagerNative.nativeOnLoginResult(loginWithCallbackTask.agentType, map);
    }
}
