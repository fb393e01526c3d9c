/*
 * Callback for logins started by LoginTask: it flattens the result with getHashMap and sends that
 * map to nativeOnLoginResult with the task's agent type.
 */
package com.brilavan.social;

import java.util.HashMap;

public class LoginCallback implements SocialResultCallback {
    public final LoginTask loginTask;


    public LoginCallback(LoginTask loginTask) {
        this.loginTask = loginTask;
    }


    @Override
    public void onResult(SocialResult result) {
        HashMap<String, String> map = new HashMap<String, String>();
        result.getHashMap(map);
        SocialManagerNative.nativeOnLoginResult(loginTask.agentType, map);
    }
}
