/*
 * Marks a share outcome as WeChat-specific, adding nothing to SocialResult.
 */
package com.brilavan.social.wechat;

import com.brilavan.social.SocialResult;

public class WeChatShareResult extends SocialResult {
	
	public WeChatShareResult() {
		super();
	}
}
