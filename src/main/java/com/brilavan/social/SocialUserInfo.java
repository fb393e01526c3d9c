/*
 * A SocialResult whose account id is always empty and whose map holds only the inherited entries.
 */
package com.brilavan.social;

import java.util.HashMap;

public class SocialUserInfo extends SocialResult {
    public String getAccountId() {
        return "";
    }

    @Override
    public void getHashMap(HashMap<String, String> map) {
        super.getHashMap(map);

    }
}
