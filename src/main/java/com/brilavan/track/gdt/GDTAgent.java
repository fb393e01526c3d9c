/*
 * Reports app activation, next-day starts, resumes and purchases through GDTAction behind the
 * BaseTJAgent callbacks. init, onCreate and onResume all go through initSdk, which does its work
 * once per instance. That work initializes GDTAction with the GDTAppId and GDTAppKey metadata and
 * sends ACTIVATE_APP the first time the SpFirst flag is read. It then sends START_APP with
 * length_of_stay 1 when the saved start date is exactly yesterday, and saves today's date.
 * onResume also sends a plain START_APP on every call.
 */
package com.brilavan.track.gdt;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.qq.gdt.action.GDTAction;
import com.brilavan.core.common.utils.CommonUtils;
import com.brilavan.core.common.utils.MMKVUtils;
import com.brilavan.track.BaseTJAgent;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class GDTAgent extends BaseTJAgent {

	/**
	 * Set before any setup work, so later calls skip initSdk even if GDTAction.init throws.
	 */
	public boolean initialized = false;

	@Override
	public boolean init(Context context) {
		initSdk(context);
		return true;
	}

	public void initSdk(Context context) {
		if (!initialized) {
			initialized = true;
			GDTAction.init(context, CommonUtils.getMetaData(context, "GDTAppId"), CommonUtils.getMetaData(context, "GDTAppKey"));
			try {
				// SpFirst reads as true only while the key has never been written; it is written
				// false before ACTIVATE_APP is sent.
				if (MMKVUtils.getBoolean("SpFirst", true)) {
					MMKVUtils.putBoolean("SpFirst", false);
					// 激活行为上报
					GDTAction.logAction("ACTIVATE_APP");

					Log.i("GDTTrackAgent", "first start App");
				}

				// Must come before saveStartDate: saving first would replace the stored date with
				// today and make the gap 0.
				if (isNewDay()) {
					JSONObject actionParam = new JSONObject();
					actionParam.put("length_of_stay", 1);
					GDTAction.logAction("START_APP", actionParam);
					Log.i("GDTTrackAgent", "Next day start App");
				}
				saveStartDate();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onResume(Activity activity) {
		// After the first call initSdk does nothing, so each resume adds just the START_APP below.
		initSdk(activity);
		//start up
		GDTAction.logAction("START_APP");
	}

	@Override
	public void onPause(Activity activity) {

	}

	@Override
	public void onDestroy(Activity activity) {

	}

	@Override
	public void onCreate(Activity activity) {
		initSdk(activity);
	}

	@Override
	public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {

	}

	@Override
	public void event(Context context, String eventID) {

	}

	@Override
	public void event(Context context, String eventID, String value) {

	}

	@Override
	public void event(Context context, String eventId, HashMap<String, String> map) {

	}

	@Override
	public void trackEvent(Context context, String eventName, HashMap<String, String> map) {
	}

	@Override
	public void pay(double money, double coinNum, int payType) {
		JSONObject actionParam;
		try {
			actionParam = new JSONObject();
			actionParam.put("money", money);
			actionParam.put("coin", coinNum);
			actionParam.put("source", payType);
			GDTAction.logAction("PURCHASE", actionParam);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void pay(double money, String item, int number, double price, int source) {
		JSONObject actionParam;
		try {
			actionParam = new JSONObject();
			actionParam.put("money", money);
			actionParam.put("item", item);
			actionParam.put("number", number);
			actionParam.put("price", price);
			actionParam.put("source", source);
			GDTAction.logAction("PURCHASE", actionParam);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public final void saveStartDate() {
		// Only the calendar day in the device's default time zone is kept, as yyyy-MM-dd text that
		// isNewDay parses back.
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
		MMKVUtils.putString("GameStartDate", df.format(Calendar.getInstance().getTime()));
	}

	/**
	 * Compares today with the saved GameStartDate, which defaults to today when absent. A saved
	 * day one before today gives 1 and returns true. A saved day two before gives 2, and the same
	 * day or no saved date gives 0; these all return false.
	 */
	public final boolean isNewDay() {

		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
		String dateNowStr = df.format(Calendar.getInstance().getTime());

		String startDateStr = MMKVUtils.getString("GameStartDate", dateNowStr);

		Log.i("GDTTrackAgent", "today=" + dateNowStr + ",recently date=" + startDateStr);

		Date today = parseDate(dateNowStr);
		Date startDate = parseDate(startDateStr);
		try {
			long days = daysBetween(today, startDate);
			if (days == 1) {
				return true;
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Returns smdate minus bdate in days after moving both to midnight of their own day, so the
	 * time of day does not count.
	 */
	public final long daysBetween(Date smdate, Date bdate) throws ParseException {
		Calendar cal = Calendar.getInstance();
		cal.setTime(smdate);
		cal.set(Calendar.HOUR_OF_DAY, cal.getMinimum(Calendar.HOUR_OF_DAY));
		cal.set(Calendar.MINUTE, cal.getMinimum(Calendar.MINUTE));
		cal.set(Calendar.SECOND, cal.getMinimum(Calendar.SECOND));
		cal.set(Calendar.MILLISECOND, cal.getMinimum(Calendar.MILLISECOND));

		smdate = cal.getTime();

		Calendar cal1 = Calendar.getInstance();
		cal1.setTime(bdate);
		// The field minimums are read from cal, but they are the same fixed values (0 for each of
		// these fields) as cal1's.
		cal1.set(Calendar.HOUR_OF_DAY, cal.getMinimum(Calendar.HOUR_OF_DAY));
		cal1.set(Calendar.MINUTE, cal.getMinimum(Calendar.MINUTE));
		cal1.set(Calendar.SECOND, cal.getMinimum(Calendar.SECOND));
		cal1.set(Calendar.MILLISECOND, cal.getMinimum(Calendar.MILLISECOND));

		bdate = cal1.getTime();

		// One day is 86,400,000 ms. Two midnights one day apart give 86400000 / 86400000 = 1. The
		// quotient is rounded, since midnights across a daylight-saving change are 23 or 25 hours apart.
		return Math.round((smdate.getTime() - bdate.getTime()) / (1000.0 * 60 * 60 * 24));
	}

	/**
	 * Gives midnight of that day in the default time zone, or null when the text does not match
	 * yyyy-MM-dd.
	 */
	public final Date parseDate(String dateStr) {
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
		Date date = null;
		try {
			date = simpleDateFormat.parse(dateStr);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return date;
	}
}
