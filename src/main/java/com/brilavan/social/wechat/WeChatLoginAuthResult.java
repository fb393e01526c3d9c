/*
 * Holds a WeChat authorization reply (code, state, url, lang, country) and writes it into a string
 * map under LoginAuthResult_ keys, alongside the inherited return code and reason.
 */
package com.brilavan.social.wechat;

import com.brilavan.social.SocialResult;

import java.util.HashMap;

public class WeChatLoginAuthResult extends SocialResult {
	/**
	 * Starting as empty strings means an unfilled result maps these keys to "" rather than null.
	 */
	public String code = "";
	public String state = "";
	public String url = "";
	public String lang = "";
	public String country = "";
	
	@Override
	public void getHashMap(HashMap<String, String> map) {
		map.put("LoginAuthResult_retCode", String.valueOf(getRetCode()));
		map.put("LoginAuthResult_reason", getReason());

		map.put("LoginAuthResult_code", code);
		map.put("LoginAuthResult_state", state);
		map.put("LoginAuthResult_url", url);
		map.put("LoginAuthResult_lang", lang);
		map.put("LoginAuthResult_country", country);
	}
}
