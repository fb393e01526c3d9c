/*
 * Static entry points for tracking. init is implemented natively and is called from
 * TrackManager.init, while the event and pay methods forward to the TrackManager singleton, which
 * passes them on to every registered agent.
 */
package com.brilavan.track;

import java.util.HashMap;

final public class TrackManagerNative {
	public static native void init();

	public static void event(String event, String message) {
		TrackManager.getInstance().event(event, message);
	}

	public static void event(String event, HashMap<String, String> attributes) {
		TrackManager.getInstance().event(event, attributes);
	}

	public static void pay(double cash, double coin, int payType) {
		TrackManager.getInstance().pay(cash, coin, payType);
	}

	public static void pay(double cash, String item, int amount, double price, int payType) {
		TrackManager.getInstance().pay(cash, item, amount, price, payType);
	}

}
