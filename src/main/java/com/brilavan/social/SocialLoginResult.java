/*
 * Extends SocialResult with the SocialDef type id of the login platform, which defaults to
 * TYPE_NULL.
 */
package com.brilavan.social;

import java.util.HashMap;

public class SocialLoginResult extends SocialResult {
    public int loginType = SocialDef.TYPE_NULL;

    @Override
    public void getHashMap(HashMap<String, String> paramMap) {
        // The parent fills the map first, so "loginType" is added as a decimal string after its
        // entries.
        super.getHashMap(paramMap);
        paramMap.put("loginType",String.valueOf(loginType));
    }

    public int getLoginType() {
        return loginType;
    }

    public void setLoginType(int loginType) {
        this.loginType = loginType;
    }
}
