/*
 * Callback for base-info updates started by UpdateUserInfoTask; it sends the flattened result with
 * the task's agent type to nativeOnUpdateUserInfoFinish.
 */
package com.brilavan.social;

import java.util.HashMap;

public class UpdateUserInfoCallback implements SocialResultCallback {
    public final UpdateUserInfoTask updateUserInfoTask;


    public UpdateUserInfoCallback(UpdateUserInfoTask updateUserInfoTask) {
        this.updateUserInfoTask = updateUserInfoTask;
    }


    @Override
    public void onResult(SocialResult result) {
        HashMap<String, String> map = new HashMap<String, String>();
        result.getHashMap(map);
        SocialManagerNative.nativeOnUpdateUserInfoFinish(updateUserInfoTask.agentType, map);
    }
}
