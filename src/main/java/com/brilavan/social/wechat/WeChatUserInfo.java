/*
 * Parses the WeChat user-info JSON into fields and signals success through the inherited return
 * code and reason. getHashMap then flattens these fields, with the inherited entries, into a
 * string map. The access token isn't part of that JSON, so setToken supplies it separately.
 */
package com.brilavan.social.wechat;

import com.brilavan.social.SocialDef;
import com.brilavan.social.SocialUserInfo;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class WeChatUserInfo extends SocialUserInfo {
	public int sex;
	public String accessToken;
	public String openid;
	public String nickname;
	public String province;
	public String city;
	public String country;
	public String headimgUrl;
	public String unionid;

	public  boolean parse(String jsonStr){
		if (jsonStr != null && jsonStr.length() > 0) {
			try { 
				JSONObject json = new JSONObject(jsonStr);
				// A reply without openid counts as failure: parse returns false and leaves the
				// return code untouched.
				if (json.has("openid")) {
					openid = json.getString("openid");
					nickname = json.getString("nickname");
					sex = json.getInt("sex");
					city = json.getString("city");
					province = json.getString("province");
					country = json.getString("country");
					headimgUrl = json.getString("headimgurl");
					// Every key here is required: a missing unionid or any other key throws, parse
					// returns false, and fields read before it keep their values.
					unionid = json.getString("unionid");
					
					 setRetCode(SocialDef.RetCode_Success);
					 setReason("获取用户信息成功");
					 return true;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return false;
	}
	@Override
	public void getHashMap(HashMap<String, String> map) {
		// Superclass entries are written first, so any key it shares with these would be
		// overwritten by the values below.
		super.getHashMap(map);
		map.put("openid", openid);
		map.put("nickname", nickname);
		map.put("province", province);
		map.put("city", city);
		map.put("country",country);
		map.put("headimgUrl", headimgUrl);
		map.put("unionid", unionid);
		// sex is stored as its decimal string; it stays 0 if parse never succeeded.
		map.put("sex", String.valueOf(sex));
		map.put("accesstoken", accessToken);
	}
	public void setToken(String token) {
		accessToken=token;
	}
	
}
