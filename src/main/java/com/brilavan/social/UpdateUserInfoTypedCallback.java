/*
 * Callback for typed user-info updates; it reports like UpdateUserInfoCallback, and the map it
 * sends does not include the task's infoType.
 */
package com.brilavan.social;

import java.util.HashMap;

public class UpdateUserInfoTypedCallback implements SocialResultCallback {
    public final UpdateUserInfoTask updateUserInfoTask;


    public UpdateUserInfoTypedCallback(UpdateUserInfoTask updateUserInfoTask) {
        this.updateUserInfoTask = updateUserInfoTask;
    }


    @Override
    public void onResult(SocialResult result) {
        HashMap<String, String> map = new HashMap<String, String>();
        result.getHashMap(map);
        SocialManagerNative.nativeOnUpdateUserInfoFinish(updateUserInfoTask.agentType, map);
    }
}
