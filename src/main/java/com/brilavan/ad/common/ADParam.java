/*
 * Wraps one ad item's string parameters, received as a map or parsed from JSON, together with its
 * load/open lifecycle status and a forward-only reporting event status. Status changes go through
 * setStatus and updateStatus, which write the map and notify ADNative and ADManager. Event changes
 * go through setEventStatus or markLoadFailed, which serialize getEventMap to JSON for ADNative.
 * Callback methods such as onADShow, onClicked and setStatusLoadFail combine both and also feed
 * ADMonitor. splashTrack is a separate static path that reports splash events using the shared
 * lastLoadStartTime.
 */
package com.brilavan.ad.common;

import android.text.TextUtils;
import android.util.ArrayMap;

import com.brilavan.ad.nat.NativeData;
import com.brilavan.core.common.task.TaskManager;
import com.brilavan.core.common.utils.LogUtil;
import com.brilavan.core.kinetic.common.param.Utils;
import com.brilavan.core.kinetic.config.ADConfig;
import com.brilavan.core.kinetic.jni.ADNative;
import com.brilavan.track.TrackManager;

import java.io.Serializable;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ADParam  implements Serializable {
	/**
	 * Raw item fields keyed by name, such as id, code, type, sid and status; it stays null until a
	 * map is given, so methods that write to it need it set first.
	 */
	public HashMap<String, String> params = null;
	public int status;
	public boolean opened = false;
	public boolean showed = false;
	public int clickNum = 0;
	public boolean firstClick = true;
	public int pauseTime = 0;
	public  ADError loadError = null;

	/**
	 * Matches status after every updateStatus; setStatus compares the two to choose between an
	 * immediate and a deferred update.
	 */
	public int lastStatus = 0;
	public boolean selfShowed = false;
	public ArrayMap<String, String> extraInfo = null;
	/**
	 * Item status codes, kept in params under "status" and passed to ADNative; the setStatus
	 * helpers below allow only specific moves between them.
	 */
	static public int ADItemStaus_Loading = 1;
	static public int ADItemStaus_LoadUnknow = 2;
	 static public int ADItemStaus_LoadSuccess = 3;
	static public int ADItemStaus_LoadFail = 4;
	static public int ADItemStaus_Opening = 5;
	static public int ADItemStaus_Opened = 6;
	static public int ADItemStaus_Closing = 7;
	static public int ADItemStaus_Closed = 8;
	static public int ADOpenResult_Success = 0;
	 static public int ADOpenResult_Fail = 1;

	/**
	 * Shared by all instances: set when splashTrack reports DEFAULT and read to time the following
	 * load success or failure.
	 */
	public static long lastLoadStartTime = 0;
	public long startTime = 0;
	public long loadEndTime = 0;
	
	public EVENTStatus eventStatus = EVENTStatus.DEFAULT;
	public  String errorMsg = "";

	public boolean discarded = false;

	/**
	 * Maps the event status to a tracking event name and a report name. Only when the splash
	 * config holds a placement with a non-empty sid for adCode does it send the first to
	 * TrackManager and the second to SplashEventReport. Statuses without a branch, such as
	 * LOADTIMEOUT or CLOSE, leave the report name empty and send nothing.
	 */
	public static void splashTrack(String adCode, ADParam.EVENTStatus eventStatus, String sid) {
		String event = "";
		String event2 = "";
		long duration = 0;
		if(eventStatus == ADParam.EVENTStatus.LOADSUCC){
			event = "dnwx_loaded_ad";
			event2 = "reportSuccess";
			if(lastLoadStartTime >0){
				duration = Utils.getElapsedRealtime() - lastLoadStartTime;
			}
		}else if(eventStatus == ADParam.EVENTStatus.LOADFAIL){
			event = "dnwx_load_fail";
			event2 = "reportFail";
			if(lastLoadStartTime >0){
				duration = Utils.getElapsedRealtime() - lastLoadStartTime;
			}
		}else if(eventStatus == ADParam.EVENTStatus.SHOW){
			// A SHOW first reports a SelfSHOW through a recursive call, so each show yields two
			// events.
			splashTrack(adCode,ADParam.EVENTStatus.SelfSHOW,sid);
			event = "dnwx_ad";
			event2 = "show";
		}else if(eventStatus == ADParam.EVENTStatus.SelfSHOW){
			event = "dnwx_self_ad";
			event2 = "selfShow";
		}else if(eventStatus == ADParam.EVENTStatus.CLICKED){
			event = "dnwx_clicked_ad";
			event2 = "clicked";
		}else if(eventStatus == ADParam.EVENTStatus.DEFAULT){
			event = "dnwx_load_ad";
			event2 = "report";
			lastLoadStartTime = Utils.getElapsedRealtime();
		}
		LogUtil.i("splashTrack","eventId : "+ event+"，eventId2 : " + event2);
		if(event2.length()>0){
			ADConfig adConfig = SplashADManager.getInstance().getADConfig(SDKManager.getInstance().getApplication());
			if(adConfig!=null){
				ADConfig.Placement placement = adConfig.getPlacementByCode(adCode,sid);
				if(placement != null){
					String sidPlacement = placement.getSid();
					if (!TextUtils.isEmpty(sidPlacement)) {
						HashMap<String,String> params = new HashMap<>();
						params.put("ad_type","splash");
						params.put("ad_sid",sidPlacement);
						params.put("open_type", "splash");
						params.put("ad_pos", "splash");
						if (duration > 0) {
							// Durations are capped at 100000 ms; a lastLoadStartTime of 0 leaves
							// duration at 0, and the duration key is then left out.
							if (duration > 100000) {
								duration = 100000;
							}
							params.put(placement.getName() + "_" + placement.getCode() + "_duration", String.valueOf(duration));
						}
						// A Throwable from TrackManager is swallowed so the SplashEventReport call
						// below still runs.
						try {
							TrackManager.getInstance().event(event,params);
						}catch (Throwable ignored){
						}
						params.put("event_name",event2);
						new SplashEventReport().reportADEvent(sidPlacement,event2);
					}

				}
			}
		}

	}

	/**
	 * Declaration order matters: setEventStatus and markLoadFailed only move to a later ordinal,
	 * and getEventMap reports the ordinal as ad_status, so reordering changes both.
	 */
	public enum EVENTStatus
	{

		DEFAULT,
		LOADTIMEOUT,
		LOADDATAFAIL,
		LOADDATA,
		LOADFAIL,
		LOADSUCC,
		SelfSHOW,
		SHOW,
		CLICKED,
		CLOSE,
	}

	public interface NativeDataColseListener {

		public void nativeClose() ;
	}
	public NativeDataColseListener closeListener;

	public interface NativeDataLoadListener {

		public void onDataLoadSuccess(NativeData nativeData);

		public void onDataLoadFailed(String code, String msg);
	}
	public NativeDataLoadListener loadListener;

	public ADParam() {
		super();
		startTime = Utils.getElapsedRealtime();
	}

	/**
	 * Keeps the given map object itself, so later writes through setValue also appear in the
	 * caller's map; a missing status becomes -1.
	 */
	public ADParam(HashMap<String, String> infoMap) {
		super();
		params = infoMap;
		status = getIntValue("status");
		lastStatus = status;
		startTime = Utils.getElapsedRealtime();
	}

	/**
	 * This overloads Object.equals rather than overriding it, so code calling equals(Object) does
	 * not use it; two items without an id both yield -1 and compare equal.
	 */
	public boolean equals(ADParam other) {
		if (other == null) {
			return false;
		}
		return getId() == other.getId();
	}

	public boolean isValid() {
		return getValue("code").length() > 0;
	}

	public String getCode() {
		return getValue("code");
	}

	public String getPositionName() {
		String value = getValue("positionName");
		LogUtil.i("ad_skay", "getPositionName pos = " + value);
		return value;
	}

	public String getPlatformName() {
		return getValue("agent");
	}

	public int getId() {
		return getIntValue("id");
	}

	public int getSessionId() {
		return getIntValue("sessionId");
	}

	public String getSid() {
		return getValue("sid");
	}

	public String getType() {
		return getValue("type");
	}

	public String getOpenType() {
		return getValue("openType");
	}

	/**
	 * An ecpm in extraInfo takes precedence over the params value; either must parse as an int or
	 * NumberFormatException is thrown, and a missing params ecpm yields 0.
	 */
	public int getEcpm() {
		if (extraInfo != null && extraInfo.containsKey("ecpm")) {
			return Integer.parseInt(extraInfo.get("ecpm"));
		}
		int ecpm = getIntValue("ecpm");
		return ecpm == -1 ? 0 : ecpm;
	}

	/**
	 * Throws NumberFormatException when openParam is absent, since the empty string does not
	 * parse.
	 */
	public int getOpenParam() {
		return Integer.parseInt(getValue("openParam"));
	}

	/**
	 * Returns -1 for a missing key or empty value, so -1 doubles as "absent"; non-numeric text
	 * throws NumberFormatException.
	 */
	public int getIntValue(String key) {
		String value = "";
		if (params != null && params.containsKey(key)) {
			value = params.get(key);
		}
		if (value.length() > 0) {
			return Integer.parseInt(value);
		}
		return -1;

	}

	public String getValue(String key) {
		String value = "";
		if (params != null && params.containsKey(key)) {
			value = params.get(key);
		}
		return value;
	}

	/**
	 * params must be non-null here; the no-argument constructor leaves it null until parse,
	 * setParams2 or a copy method assigns one.
	 */
	public void setValue(String key, String value) {
		params.put(key, value);
	}

	public void setOpenType(String openType) {
		params.put("openType", openType);
	}

	public void setPositionName(String pos) {
		params.put("positionName", pos);
	}

	public int getStatus() {
		return status;
	}

	public int getLockStatus() {
		return getIntValue("lockStatus");
	}

	/**
	 * Stores the flag as text and pushes it to ADNative under this item's id.
	 */
	public void setLockStatus(int isLock) {
		params.put("lockStatus", "" + isLock);
		ADNative.nativeLockStatusChange(getId(), isLock);
	}

	public String getTradeId() {
		return getValue("trade_id");
	}

	public String getStrategyName() {
		return getValue("strategyName");
	}

	public int getPauseTime() {
		LogUtil.i("onAdCacheStatusChanged", " pauseTime = " + pauseTime);
		return pauseTime;
	}

	public HashMap<String, String> getParams() {
		return params;
	}

	public void setParams2(HashMap<String, String> params) {
		this.params = params;
	}

	/**
	 * The update runs inline when status still equals lastStatus. They differ while updateStatus
	 * is running its callbacks for a real change, or when status was assigned directly.
	 */
	public void setStatus(final int newStatus) {
		if(lastStatus == status){
			updateStatus(newStatus);
		}else {//状态不一致时交由TaskManager执行更新
			TaskManager.getInstance().runProxy(new Runnable() {
				@Override
				public void run() {
					updateStatus(newStatus);
				}
			});
		}
	}

	public int getSubstyle() {
		int subStyle = getIntValue("subStyle");
		return subStyle == -1 ? 0 : subStyle;
	}

	/**
	 * lastStatus is written last, so after a real change any setStatus call made from inside
	 * ADManager.changeStatus sees a mismatch and is deferred instead of nested.
	 */
	public void updateStatus(int newStatus){
		status = newStatus;
		setValue("status", "" + newStatus);
		ADNative.nativeSetSourceItemStatus(getId(), newStatus);
		ADManager.getInstance().changeStatus(this);
		lastStatus = newStatus;
	}

	/**
	 * Adds the time since startTime to pauseTime and restarts the clock; e.g. created at 1000 ms
	 * and started at 4000 ms adds 3000 ms, and a second call at 9000 ms adds 5000 more.
	 */
	public void startLoad() {
		if (startTime != 0) {
			long endTime = Utils.getElapsedRealtime();
			pauseTime += endTime - startTime;
		}
		startTime = Utils.getElapsedRealtime();
	}

	/**
	 * Builds the report that is sent to ADNative; extraInfo is copied in last, so its keys replace
	 * any same-named entries set here.
	 */
	public HashMap<String, String> getEventMap() {
		HashMap<String, String> eventMap = new HashMap<String, String>();
		eventMap.put("ad_sid",getSid());
		eventMap.put("ad_pos",getPositionName());
		if (eventStatus == EVENTStatus.LOADFAIL || eventStatus == EVENTStatus.LOADSUCC) {
			// Measured from loadEndTime when it is set, else from startTime, and clamped to
			// 0..300000 ms; e.g. a startTime 400000 ms ago reports 300000.
			long duration = Utils.getElapsedRealtime() - (loadEndTime != 0 ? loadEndTime : startTime);
			if (duration < 0) {
				duration = 0;
			} else {
				if (duration > 5 * 60 * 1000) {
					duration = 5 * 60 * 1000;
				}
			}
			eventMap.put(getPlatformName() + "_" + getCode() + "_duration", duration + "");
			eventMap.put("ad_load_duration", "" + duration);
		}
		eventMap.put("ad_status",""+eventStatus.ordinal());
		eventMap.put("ad_type",getType());
		eventMap.put("open_type",getOpenType());
		eventMap.put("adsource_type",getType());
		eventMap.put("strategyType",getValue("strategyType"));
		eventMap.put("ecpm",""+ getEcpm());
		if(!TextUtils.isEmpty(errorMsg)){
			eventMap.put("err",errorMsg);
		}
		if (extraInfo != null) {
			eventMap.putAll(extraInfo);
		}
		return eventMap;
	}

	public final String eventMapJson() {
		return new JSONObject(getEventMap()).toString();
	}

	/**
	 * Moves only forward by ordinal and clears errorMsg; e.g. a move from LOADFAIL to SHOW is
	 * accepted, but a SelfSHOW after SHOW is ignored. Each accepted move pushes the full event map
	 * to ADNative.
	 */
	public void setEventStatus(EVENTStatus eventStatus) {
		if(this.eventStatus.ordinal() < eventStatus.ordinal()) {
			this.eventStatus = eventStatus;
			errorMsg = "";
			ADNative.nativeEventChanged(eventMapJson());
		}
	}

	public final void markLoadFailed(String errorMsg) {
		if (this.eventStatus.ordinal() < EVENTStatus.LOADFAIL.ordinal()) {
			this.eventStatus = EVENTStatus.LOADFAIL;
			// Joins agent, type and code with underscores, e.g. agent A, type plaque and code
			// 40001 give A_plaque_40001; the result goes out as err in the event map.
			this.errorMsg = getPlatformName() + "_" + getType() + "_" + errorMsg;
			ADNative.nativeEventChanged(eventMapJson());
		}
	}

	public void discardAd() {
		this.discarded = true;
	}

	public boolean isDiscarded() {
		return this.discarded;
	}

	public boolean isDialogType() {
		// && binds tighter than ||, so this reads as plaque, or video but not minivideo, or
		// splash, each matched case-insensitively as a substring.
		String adType = getType().toLowerCase();
		return adType.contains("plaque")||
				adType.contains("video") && !adType.contains("minivideo") ||
				adType.contains("splash");
	}

	/**
	 * 加载成功
	 */
	public void setStatusLoadSuccess() {
		// The item status moves to LoadSuccess only from Loading; the event status is advanced in
		// every case.
		int status = getStatus();
		setEventStatus(EVENTStatus.LOADSUCC);
		if (status == ADParam.ADItemStaus_Loading) {
			setStatus(ADParam.ADItemStaus_LoadSuccess);
		}
	}

	/**
	 * 加载失败
	 */

	public void setStatusLoadFail(String code, String msg) {

		int status = getStatus();
		// The recorded error text uses code, not msg.
		markLoadFailed(code);
		// Only a Loading or LoadSuccess item becomes LoadFail and is reported to ADManager; the
		// listener below is told in every case.
		if (status == ADParam.ADItemStaus_Loading || status == ADParam.ADItemStaus_LoadSuccess) {
			loadError = new ADError("", "", code, msg);
			loadError.setParams(getSid(), getPlatformName(), getType(), getId());
			setStatus(ADParam.ADItemStaus_LoadFail);
			ADManager.getInstance().onLoadFail(this, loadError);
		}
		if (loadListener != null) {
			loadListener.onDataLoadFailed(code,msg);
		}
	}

	/**
	 * 打开成功
	 */
	public void openSuccess() {
		// opened makes this run only once; setStatusOpened changes the status only from
		// LoadSuccess or Opening.
		if(opened) {
			return;
		}
		opened = true;
		setStatusOpened();
		ADManager.getInstance().openSuccess(this);

	}
	/**
	 * 打开失败
	 */
	public void openFail(String error, String msg) {
		// Ignored after a successful open; the item status is left unchanged here.
		if(opened) {
			return;
		}
		ADError e = new ADError("", "", error, msg);
		e.setParams(getSid(), getPlatformName(), getType(), getId());
		ADManager.getInstance().openFail(this,e);

	}

	/**
	 * 展示
	 */
	public void onADShow() {
		// Runs once per item: feeds the show into the ADMonitor ring, advances to SHOW, notifies
		// ADManager, then hides banner and message ads for dialog-style open types.
		if(showed) {
			return;
		}
		showed = true;
		ADMonitor.getInstance().monitorShow(getType());
		setEventStatus(EVENTStatus.SHOW);
		ADManager.getInstance().onShow(this);
		hideAdsIfNeeded();
	}

	/**
	 * 广告奖励
	 */
	public void onADReward() {
		if(opened) {
			return;
		}
		ADManager.getInstance().onADReward(this);

	}

	/**
	 * 点击
	 */
	public void onClicked() {
		// Every click reaches ADManager and the third fires clickWarnOne once. Only the first
		// click feeds ADMonitor and advances to CLICKED, so ADMonitor sees at most one click per
		// item.
		clickNum+=1;
		if(clickNum==3){
			HashMap<String,String> map = new HashMap<>();
			map.put("sid",getSid());
			map.put("pos",getPositionName());
			map.put("clickNum",""+clickNum);
			map.put("type",getType());
			ADMonitor.getInstance().clickWarnOne(map);
		}
		ADManager.getInstance().onClicked(this);

		if(firstClick){
			firstClick= false;
			ADMonitor.getInstance().monitorClick(getType());
			setEventStatus(EVENTStatus.CLICKED);
		}

	}

	/**
	 * 展示
	 */
	public void onSelfShow() {
		// Runs once; because SelfSHOW comes before SHOW, its event status change has no effect
		// after onADShow has set SHOW.
		if(selfShowed) {
			return;
		}
		selfShowed = true;
		setEventStatus(EVENTStatus.SelfSHOW);
	}

	/**
	 * 数据加载成功
	 */
	public void onDataLoaded (){
		setEventStatus(EVENTStatus.LOADDATA);
	}

	/**
	 * 正在加载
	 */
	public void setStatusLoading() {

		int status = getStatus();
		// Reloading is allowed only from LoadSuccess, LoadFail or LoadUnknow; Opening, Opened,
		// Closing and Closed are left as they are.
		if (status == ADParam.ADItemStaus_LoadSuccess
				|| status == ADParam.ADItemStaus_LoadFail || status == ADParam.ADItemStaus_LoadUnknow) {
			setStatus(ADParam.ADItemStaus_Loading);
		}
	}

	/**
	 * Matches openType exactly and case-sensitively, unlike isDialogType; showAdsIfNeeded uses the
	 * same test to bring these ads back on close.
	 */
	public void hideAdsIfNeeded() {
		if (SDKManager.getInstance().isAutoHideFlag()) {
			String adType = getOpenType();
			if (TextUtils.equals("video", adType) ||
					TextUtils.equals("plaque", adType) ||
					TextUtils.equals("splash", adType) ){
				SDKManager.getInstance().hideMsgAD();
				SDKManager.getInstance().hideBanner();
			}
		}
	}

	public void showAdsIfNeeded() {
		if (SDKManager.getInstance().isAutoHideFlag()) {
			String adType = getOpenType();
			if (TextUtils.equals("video", adType) ||
					TextUtils.equals("plaque", adType)||
					TextUtils.equals("splash", adType)) {
				SDKManager.getInstance().showMsgAD();
				SDKManager.getInstance().showBanner();
			}
		}
	}
	/**
	 * 关闭
	 */
	public void setStatusClosed() {
		// Banners are shown again even when the item is already Closed; only the status update is
		// skipped.
		showAdsIfNeeded();
		int status = getStatus();
		if (status != ADParam.ADItemStaus_Closed)
			setStatus(ADParam.ADItemStaus_Closed);
	}

	/**
	 * 未知
	 */
	public void setStatusUnknow() {

		if (getStatus() == ADParam.ADItemStaus_Loading)
			setStatus(ADParam.ADItemStaus_LoadUnknow);
	}

	/**
	 * 正在打开
	 */
	public void setStatusOpening() {

		if (getStatus() == ADParam.ADItemStaus_LoadSuccess)
			setStatus(ADParam.ADItemStaus_Opening);
	}

	/**
	 * 打开成功
	 */
	public void setStatusOpened() {

		int status = getStatus();
		if (status == ADParam.ADItemStaus_LoadSuccess
				|| status == ADParam.ADItemStaus_Opening)
			setStatus(ADParam.ADItemStaus_Opened);
	}

	/**
	 * Shares the other item's map object, then writes this item's status into it, so the other
	 * item's map now carries this status as well.
	 */
	public void copyStatusFrom(ADParam ad) {
		this.params = ad.params;
		setValue("status", "" + status);
	}

	/**
	 * Shares the map without rewriting status, so its "status" entry may differ from this item's
	 * status field.
	 */
	public void copyParamsFrom(ADParam ad) {
		this.params = ad.params;
	}

	public void setNativeDataClosedStatus(){
		if(closeListener!=null){
			closeListener.nativeClose();
		}
		setStatusClosed();
	}

	public void setmNativeDataColseListener(NativeDataColseListener closeListener) {
		this.closeListener = closeListener;
	}

	/**
	 * The listener and ADManager run before the status moves to LoadSuccess, so they still see the
	 * previous status.
	 */
	public void setNativeDataLoadSuccess(NativeData nativeData){
		if(loadListener !=null){
			loadListener.onDataLoadSuccess(nativeData);
		}
		ADManager.getInstance().onNativeLoaded(this);
		setStatusLoadSuccess();
	}

	public void setNativeDataLoadListener(NativeDataLoadListener loadListener) {
		this.loadListener = loadListener;
	}

	public ADError getLoadError() {
		return loadError;
	}
	public boolean hasExtraMap() {
		return extraInfo != null && extraInfo.size() > 0;
	}
	public void setExtraInfo(String key, String value) {
		if (extraInfo == null) {
			extraInfo = new ArrayMap<>();
		}
		extraInfo.put(key, value);
	}

	/**
	 * ecpm must be numeric text, because getEcpm parses it from extraInfo in preference to params.
	 */
	public void setMediationInfo(String param, String ecpm) {
		setExtraInfo("sdk_param", param);
		setExtraInfo("ecpm", ecpm);
	}

	/**
	 * Flattens the top-level JSON object into a string map; on a JSONException the stack trace is
	 * printed and the entries read so far are returned, possibly none.
	 */
	public HashMap<String,String> parseParams(String params) {
		HashMap<String, String> result = new HashMap<String, String>();
		try {
			JSONObject jsonObject = new JSONObject(params);
			final JSONArray jsonArray = jsonObject.names();
			final int count = jsonArray == null ? 0 : jsonArray.length();
			for (int i = 0; i < count; i++) {
				final String key = jsonArray.getString(i);
				final String value = jsonObject.getString(key);
				result.put(key, value);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Adopts the parsed map only when it has an id, resetting status and lastStatus from it;
	 * otherwise it leaves this item untouched and returns false.
	 */
	public boolean parse(String params) {
		HashMap<String, String> parsed = parseParams(params);
		if (parsed.containsKey("id")) {
			this.params = parsed;
			status = getIntValue("status");
			lastStatus = status;
			return true;
		}
		return false;
	}

}
