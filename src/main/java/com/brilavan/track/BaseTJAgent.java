/*
 * Abstract contract for an analytics agent, covering activity lifecycle hooks, init, custom events
 * and payments. TrackManager creates subclasses by class name and passes each call on to every
 * agent whose init returned true.
 */
package com.brilavan.track;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.HashMap;

public abstract class BaseTJAgent {
	public abstract void onActivityResult(Activity act, int requestCode, int resultCode, Intent data);

	public abstract void onCreate(Activity act);

	public abstract void onDestroy(Activity act);

	public abstract boolean init(Context context);

	public abstract void onPause(Activity act);

	public abstract void onResume(Activity act);

	public abstract void event(Context context, String eventId);

	public abstract void event(Context context, String eventId, String message);

	public abstract void event(Context context, String eventId, HashMap<String, String> attributes);

	public abstract void pay(double cash, double coin, int payType);

	public abstract void pay(double cash, String item, int amount, double price, int payType);

	/**
	 * Unlike the other methods, trackEvent is a concrete no-op, so a subclass overrides it only if
	 * it handles these events.
	 */
	public void trackEvent(Context context, String eventId, HashMap<String, String> attributes){

	}

}
