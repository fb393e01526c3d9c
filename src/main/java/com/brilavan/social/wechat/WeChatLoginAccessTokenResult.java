/*
 * Holds the result of the WeChat access-token exchange and fills it from the JSON reply. A reply
 * containing access_token yields the token fields and ERR_OK. Any other readable reply yields
 * errcode and errmsg with ERR_JSON, and empty or unreadable input also yields ERR_JSON. getHashMap
 * flattens every field into string entries prefixed LoginAccessTokenResult_.
 */
package com.brilavan.social.wechat;

import android.util.Log;

import com.brilavan.social.SocialResult;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class WeChatLoginAccessTokenResult extends SocialResult {
	public static enum LocalRetCode {
		ERR_OK, 
		ERR_HTTP, 
		ERR_JSON, 
		ERR_OTHER	
	}
	
	public LocalRetCode localRetCode;

	//从1970年1月1日开始的毫秒数
	public long loginTimeMillis;
	
	//下面是官方返回数据
	public String accessToken;
	public int expiresIn;
	public String refreshToken;
	public String openid;
	public String scope;
	public String unionid;
	public int errCode;
	public String errMsg;

	public WeChatLoginAccessTokenResult() {
		super();
		// ERR_OTHER stays until parseFrom runs, which separates a result that was never parsed
		// from one that failed to parse.
		localRetCode = LocalRetCode.ERR_OTHER;
		loginTimeMillis = 0;
	}
	
	public void parseFrom(String content) {
		if (content != null && content.length() > 0) {
			try { 
				JSONObject json = new JSONObject(content);
				if (json.has("access_token")) {
					localRetCode = LocalRetCode.ERR_OK;
					// The login time is stamped when the reply is parsed, not when the request was
					// sent.
					loginTimeMillis = System.currentTimeMillis();
					accessToken = json.getString("access_token");
					expiresIn = json.getInt("expires_in");
					refreshToken = json.getString("refresh_token");
					openid = json.getString("openid");
					scope = json.getString("scope");
					// unionid is read in its own try so that its absence only leaves the field
					// unchanged, instead of turning the whole reply into ERR_JSON.
					try {
						unionid = json.getString("unionid");
			    	} catch (JSONException e) {
			    		e.printStackTrace();
			        }
					
				} else {
					// If errcode or errmsg is missing, the getter throws and the outer catch still
					// sets ERR_JSON; errCode may then stay 0.
					errCode = json.getInt("errcode");
					errMsg = json.getString("errmsg");
					localRetCode = LocalRetCode.ERR_JSON;
				}
			} catch (Exception e) {
				// This also catches a missing required token field after ERR_OK was already set,
				// so the code is reset to ERR_JSON, while fields read before the failure keep
				// their values.
				localRetCode = LocalRetCode.ERR_JSON;
			}
		} else {
			Log.e("WeChatGetAccessToken", "parseFrom fail, content is null");
			localRetCode = LocalRetCode.ERR_JSON;
		}
	}
	
	@Override
	public void getHashMap(HashMap<String, String> map) {
		map.put("LoginAccessTokenResult_retCode", String.valueOf(getRetCode()));
		map.put("LoginAccessTokenResult_reason", getReason());
		
		// String.valueOf on the enum gives its constant name, for example ERR_OK.
		map.put("LoginAccessTokenResult_localRetCode", String.valueOf(localRetCode));
		map.put("LoginAccessTokenResult_loginTimeMillis", String.valueOf(loginTimeMillis));
		
		// Fields that were never parsed are stored as null values, which HashMap accepts.
		map.put("LoginAccessTokenResult_accessToken", accessToken);
		map.put("LoginAccessTokenResult_expiresIn", String.valueOf(expiresIn));
		map.put("LoginAccessTokenResult_errCode", String.valueOf(errCode));
		map.put("LoginAccessTokenResult_errMsg", errMsg);
		map.put("LoginAccessTokenResult_refreshToken", refreshToken);
		map.put("LoginAccessTokenResult_openid", openid);
		map.put("LoginAccessTokenResult_scope", scope);
		map.put("LoginAccessTokenResult_unionid", unionid);
	}	
	
}
