/*
 * Creates a WeChatActivityHandler, passes this activity to it and closes at once; a later intent
 * that reaches the same instance goes to that handler.
 */
package com.brilavan.social.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.brilavan.social.wechat.WeChatActivityHandler;

public class WXEntryActivity extends Activity {
	
	
	public WeChatActivityHandler wechatHandler = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		wechatHandler = new WeChatActivityHandler();
		wechatHandler.onCreate(this);
		
		// Runs only after the handler's onCreate has returned, so the handoff is done before the
		// activity closes.
		finish();
	}

	@Override
	public void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		if (wechatHandler != null) {
			wechatHandler.onNewIntent(intent);
		}
	}
}
