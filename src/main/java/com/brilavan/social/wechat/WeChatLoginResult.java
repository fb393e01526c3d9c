/*
 * Combines the authorization result and the access-token result of one WeChat login. The
 * constructor creates each one empty, and getHashMap merges both into a single map.
 */
package com.brilavan.social.wechat;

import com.brilavan.social.SocialLoginResult;

import java.util.HashMap;

public class WeChatLoginResult extends SocialLoginResult {
	
	public WeChatLoginResult() {
		super();
		authResult = new WeChatLoginAuthResult();
		accessTokenResult = new WeChatLoginAccessTokenResult();
	}
	
	public WeChatLoginAuthResult authResult;
	
	public WeChatLoginAuthResult getWeChatLoginAuthResult() {
		return authResult;
	}
	
	public WeChatLoginAccessTokenResult accessTokenResult;
	
	public WeChatLoginAccessTokenResult getWeChatLoginAccessTokenResult() {
		return accessTokenResult;
	}
	
	@Override
	public void getHashMap(HashMap<String, String> map) {
		authResult.getHashMap(map);
		accessTokenResult.getHashMap(map);
		// The two sub-results use distinct key prefixes, so they don't collide; superclass entries
		// are written last, so any key it shares with them would replace theirs.
		super.getHashMap(map);
	}
}
