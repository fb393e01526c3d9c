/*
 * Routes an activity's creation and new intents either to a static callback, when one is
 * registered, or to the WeChat SDK. The SDK parses the intent and reports to a fresh
 * WeChatEventHandler.
 */
package com.brilavan.social.wechat;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WeChatActivityHandler {
	public IWXAPI api;
	/**
	 * Static, so one registered callback takes over every instance's handling until it is cleared.
	 */
	public static WeChatActivityHandlerCallback mWeChatActivityHandlerCallback;
	public interface WeChatActivityHandlerCallback {
		public void onCreate(Context context);
		public void onNewIntent(Intent intent);
	}
	public void onCreate(Context context) {
		if (mWeChatActivityHandlerCallback == null) {
			api = WXAPIFactory.createWXAPI(context, WeChatApi.APP_ID);
	        api.handleIntent(((Activity)context).getIntent(), new WeChatEventHandler());
		} else {
			mWeChatActivityHandlerCallback.onCreate(context);
		}
	}
	
	/**
	 * On the SDK path this relies on onCreate having already assigned api, which happens only in
	 * onCreate within this class.
	 */
	public void onNewIntent(Intent intent) {
		if (mWeChatActivityHandlerCallback == null) {
			api.handleIntent(intent, new WeChatEventHandler());
		} else {
			mWeChatActivityHandlerCallback.onNewIntent(intent);
		}
	}
}
