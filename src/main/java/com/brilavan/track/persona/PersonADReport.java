/*
 * Batches ad events into a JSON body with app and device fields and mirrors it to files under
 * personaEvents/. The body is POSTed Base64-encoded as a form value on a TaskManager proxy thread.
 * recordEvent adds to primaryBuffer, or to secondaryBuffer while an upload is in flight. It splits
 * off batches of 25 or more into their own files, saves the buffer and starts uploadPending when
 * idle. The upload callback drops the sent events and their file only on a reply containing
 * "errCode":0, then tries again. The first recorded event resends every file left in the
 * directory.
 */
package com.brilavan.track.persona;

import android.text.TextUtils;

import com.brilavan.core.common.task.TaskManager;
import com.brilavan.core.common.utils.Base64Util;
import com.brilavan.core.common.utils.FileUtils;
import com.brilavan.core.common.utils.LogUtil;
import com.brilavan.core.kinetic.common.param.Utils;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class PersonADReport {

	public final JSONObject primaryBuffer = new JSONObject();    // 亲和数据上报主要的存储区
	public final JSONObject secondaryBuffer = new JSONObject();    // 第二存储区，主要用在上报请求还没返回之前接着存储就存储在这里面
	/**
	 * True from uploadPending's send until its callback; while true, new events go to
	 * secondaryBuffer and the temp file.
	 */
	public boolean uploading = false;
	public boolean started = false;
	/**
	 * Set when an event is added and cleared when uploadPending starts, so the upload callback
	 * sends again only if events arrived during the send.
	 */
	public boolean hasPending = false;
	public String currentFilePath = "", tempFilePath = "", eventDir = "";    // 文件存储的目录

	public static PersonADReport instance = new PersonADReport();

	public static PersonADReport getInstance() {
		return instance;
	}

	public PersonADReport() {
		fillCommonParams(primaryBuffer);
		fillCommonParams(secondaryBuffer);

		eventDir = Utils.get_wrt_path() + "personaEvents/";
		// The name is the millisecond time plus a random 0 to 999 suffix; the temp file adds
		// "temp" to it.
		currentFilePath = eventDir + System.currentTimeMillis() + (int) (Math.random() * 1000);
		tempFilePath = currentFilePath + "temp";

		File file = new File(eventDir);
		if (!file.exists()) {
			file.mkdir();
		}
	}

	public void reportADEvent(String ad_sid, String ad_type, String open_type, String ad_pos, String eventName, String ee_ad_ext) {
		ADEvent oneEvent = new ADEvent(eventName, ad_sid, ad_pos, ad_type, open_type, ee_ad_ext);
		LogUtil.i("devuser", "eventName : " + eventName);
		recordEvent(oneEvent);
	}

	public void reportEventWithMap(String eventName, HashMap<String, String> params) {
		ADEvent oneEvent = new ADEvent(eventName, params);
		LogUtil.i("devuser", "eventName : " + eventName);
		recordEvent(oneEvent);
	}

	/**
	 * @param oneEvent 一个上报事件
	 *                 流程：1、如果没有发送过，发送之前保存的数据
	 *                 2、把两个存储区的加到一个里面，一个多余的存储文件删掉
	 *                 3、在这里做分文件存储——达到指定条数就分文件保存
	 *                 4、如果没有在上报，直接上报里面的数据
	 */
	public final void recordEvent(ADEvent oneEvent) {

		// started is set first so only the first event resends stored files; the resend runs
		// before this event is written, so this instance's own file is not yet in the directory.
		if (!started) {
			started = true;
			resendStoredEvents();    // 先发送存储的数据
		}

		try {
			JSONObject out = primaryBuffer;    // 指向一个有效的存储区

			// The lock order, secondaryBuffer then primaryBuffer, is the same in the upload
			// callback, so the two threads cannot deadlock on these locks.
			synchronized (secondaryBuffer) {
				synchronized (primaryBuffer) {

					if (uploading) {
						out = secondaryBuffer;    // 如果在上报则存储到secondaryBuffer
					} else {
						// When idle, events left in secondaryBuffer are appended to primaryBuffer
						// in order and the temp file is deleted, since primaryBuffer's file now
						// holds them.
						if (secondaryBuffer.has("events") && secondaryBuffer.getJSONArray("events").length() > 0) {
							JSONArray secondaryArray = secondaryBuffer.getJSONArray("events");
							if (!primaryBuffer.has("events")) {
								primaryBuffer.put("events", new JSONArray());
							}
							JSONArray primaryArray = primaryBuffer.getJSONArray("events");
							for (int i = 0; i < secondaryArray.length(); i++) {
								primaryArray.put(secondaryArray.getJSONObject(i));
							}
							secondaryBuffer.remove("events");
							deleteEventFile(tempFilePath);
						}
					}

					if (!out.has("events")) {
						out.put("events", new JSONArray());
					}

					if (oneEvent != null) {
						JSONArray outArray = out.getJSONArray("events");
						outArray.put(oneEvent.toJson());
						hasPending = true;
					}

					rotateBuffer(out);    // 把存储区里面上报到平台的数据量分拆存储,小于25条

					// uploading has not changed since out was chosen under these locks, so
					// secondaryBuffer is saved to the temp file and primaryBuffer to the current
					// file, the files that the merge and the upload callback delete.
					if (uploading) {
						writeToFile(out.toString(), tempFilePath);
					} else {
						writeToFile(out.toString(), currentFilePath);
					}
				}
			}

			// uploadPending runs under the same locks, so an upload's answer on the proxy thread
			// cannot change the buffers and flags while an event is recorded.
			synchronized (secondaryBuffer) {
				synchronized (primaryBuffer) {
					if (!uploading) {
						uploadPending();
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	// 达到25条的话，分文件存储
	public final void rotateBuffer(JSONObject buffer) {
		try {
			// Example: the 25th event makes the length 25, so the whole buffer with its common
			// fields goes to a new "chai" file and the events key is removed, starting a new
			// batch. Only resendStoredEvents sends such files.
			if (buffer != null && buffer.has("events") && buffer.getJSONArray("events").length() >= 25) {
				String destPath = eventDir + System.currentTimeMillis() + "chai" + (int) (Math.random() * 1000);
				writeToFile(buffer.toString(), destPath);
				buffer.remove("events");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	// 上报的地址
	public final String getReportUrl() {
		return "https://track.example/ad/v5/pushads";
	}

	// 把存储区里面的公共参数填充
	public final void fillCommonParams(JSONObject out) {
		// Both buffers get these fields once at construction and keep them, since only the events
		// key is ever removed.
		try {
			out.put("appid", Utils.get_appid());
			out.put("prjid", Utils.get_prjid());
			out.put("lsn", Utils.get_lsn());
			out.put("channel", Utils.getChannel());
			out.put("imei", Utils.get_imei());
			out.put("oaid", Utils.get_oaid());
			out.put("ver", Utils.get_app_ver());
			out.put("androidid", Utils.get_androidid());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Whitespace-only data is logged and the callback is not called. Otherwise the trimmed text is
	 * Base64-encoded as the form field value, and the callback gets postRequest's text.
	 */
	public final void sendAsync(final String url, final String data, final ResultCallback callback) {
		TaskManager.getInstance().runProxy(new Runnable() {
			@Override
			public void run() {
				final String trimData = data.trim();
				LogUtil.i("PersonaADReport", " data = " + trimData);
				if (!TextUtils.isEmpty(trimData)) {
					String form = "value=" + Base64Util.encode(trimData);
					String response = postRequest(url, form);
					if (callback != null) {
						callback.onResult(response);
					}
				} else {
					LogUtil.i("PersonaADReport", " trimData is null ");
				}
			}
		});
	}

	public interface ResultCallback {

		public void onResult(String result);
	}

	/**
	 * Returns the body with a newline after each line; any exception or a status other than 200
	 * gives an empty string, which callers treat as not sent.
	 */
	public final String postRequest(String posturl, String postParams) {
		StringBuilder sb = new StringBuilder();
		HttpURLConnection urlcon = null;
		try {
			urlcon = (HttpURLConnection) (new URL(posturl).openConnection());
			urlcon.setRequestMethod("POST");
			urlcon.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			urlcon.setUseCaches(false);
			urlcon.setDoOutput(true);
			urlcon.setDoInput(true);
			urlcon.setConnectTimeout(10000);
			urlcon.setReadTimeout(10000);
			urlcon.connect();
			DataOutputStream dos = new DataOutputStream(urlcon.getOutputStream());
			dos.writeBytes(postParams);
			dos.flush();
			dos.close();
			if (urlcon.getResponseCode() == 200) {
				InputStreamReader isr = new InputStreamReader(urlcon.getInputStream(), "UTF-8");
				BufferedReader br = new BufferedReader(isr);                //获取结果
				String line;        //一行一行读取
				while ((line = br.readLine()) != null) {
					sb.append(line).append("\n");
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			/* 释放资源 */
			if (urlcon != null) {
				urlcon.disconnect();
			}
		}
		return sb.toString();
	}

	/**
	 * Both callers, recordEvent and the upload callback, hold both buffer locks here. It merges
	 * secondaryBuffer into primaryBuffer, sends primaryBuffer's current text, and clears uploading
	 * at once if there are no events.
	 */
	public final void uploadPending() {
		if (hasPending) {
			hasPending = false;
			uploading = true;

			//把第二存储区的数据写入主存储区
			try {
				if (secondaryBuffer.has("events") && secondaryBuffer.getJSONArray("events").length() > 0) {
					JSONArray secondaryArray = secondaryBuffer.getJSONArray("events");
					if (!primaryBuffer.has("events")) {
						primaryBuffer.put("events", new JSONArray());
					}
					JSONArray primaryArray = primaryBuffer.getJSONArray("events");
					for (int i = 0; i < secondaryArray.length(); i++) {
						primaryArray.put(secondaryArray.getJSONObject(i));
					}
					secondaryBuffer.remove("events");
					deleteEventFile(tempFilePath);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

			try {
				//如果主存储区中有数据则上报这个数据
				if (primaryBuffer.has("events") && primaryBuffer.getJSONArray("events").length() > 0) {
					final String body = primaryBuffer.toString();
					sendAsync(getReportUrl(), body, new ResultCallback() {
						@Override
						public void onResult(String s_body) {
							LogUtil.i("PersonaADReport", " s_body = " + s_body);
							// Under recordEvent's locks, in its order: events are recorded on another thread.
							synchronized (secondaryBuffer) {
								synchronized (primaryBuffer) {
									// On any other reply the events stay in primaryBuffer and its
									// file and go out in the next send after a new event, since
									// uploadPending below sends only when hasPending was set
									// again.
									if (s_body.length() > 0 && s_body.contains("\"errCode\":0")) {
										// While uploading, recordEvent wrote only to
										// secondaryBuffer, so this removes exactly the batch that
										// was sent.
										primaryBuffer.remove("events");
										deleteEventFile(currentFilePath);
									}

									// 上报完成后，不论成功与否都做个尝试，再上报一次，如果没有数据就不用上报
									uploading = false;
									uploadPending();
								}
							}
						}
					});
				} else {
					uploading = false;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Sends each file's text as one request and deletes a file at once if its text lacks "events".
	 * Replies delete a file only on "errCode":0, so failed files stay for the next resend.
	 */
	public final void resendStoredEvents() {
		File dir = new File(eventDir);
		if (dir.exists()) {
			String[] eventFiles = dir.list();
			if (eventFiles != null && eventFiles.length > 0) {
				for (String fileName : eventFiles) {
					final String path = eventDir + fileName;
					final String data = readEventFile(path);
					if (data.contains("events")) {
						sendAsync(getReportUrl(), data, new ResultCallback() {
							@Override
							public void onResult(String result) {
								if (result.length() > 0 && result.contains("\"errCode\":0")) {
									deleteEventFile(path);
								}
							}
						});
					} else {
						deleteEventFile(path);
					}
				}
			}
		}
	}

	public final void deleteEventFile(String path) {
		FileUtils.deleteFile(path);
	}

	public final void writeToFile(String data, String path) {
		FileUtils.writeData(path, data);
	}

	public final String readEventFile(String path) {
		return FileUtils.getFileDate(path);
	}

	/**
	 * 记录一个事件，各个参数的意义：
	 * timeStamp: 精确到毫秒的时间戳
	 * eventName: 事件名称
	 * ad_sid: 如果是针对一个广告的具体操作，这个参数是指广告的sid
	 * ad_pos: 广告位ID
	 * ad_type: 广告类型
	 * param: 事件的参数
	 */
	public class ADEvent {
		public final String timestamp = ""+System.currentTimeMillis();
		/**
		 * Fields default to empty strings and sdkParam to null; the map constructor sets each from
		 * the map, which gives null for a missing key.
		 */
		public String eventName = "", ad_sid = "", ad_pos = "", ad_type = "", open_type = "",
				param = "", ecpm="", sdkParam;

		public ADEvent(String name, String adSid, String adPos, String adType, String openType, String param) {
			eventName = name;
			ad_sid = adSid;
			ad_pos = adPos;
			ad_type = adType;
			open_type = openType;
			this.param = param;
		}

		public ADEvent(String eventName, HashMap<String, String> params) {
			this.eventName = eventName;

			ad_sid = params.get("ad_sid");
			ad_pos = params.get("ad_pos");
			ad_type = params.get("ad_type");
			open_type = params.get("open_type");
			param = params.get("param");
			param = params.get("param");
			ecpm = params.get("ecpm");
			sdkParam = params.get("sdk_param");
		}

		/**
		 * ecpm and sdk_param are added only when non-empty; in Android's org.json, put with a null
		 * value leaves the key out, so other fields missing from the map are also absent.
		 */
		public JSONObject toJson() {
			JSONObject j = new JSONObject();
			try {
				j.put("event_name", eventName);
				j.put("ad_sid", ad_sid);
				j.put("ad_pos", ad_pos);
				j.put("ad_type", ad_type);
				j.put("open_type", open_type);
				j.put("param", param);
				j.put("timeStamp", timestamp);
				if (!TextUtils.isEmpty(ecpm)) {
					j.put("ecpm", ecpm);
				}
				if (!TextUtils.isEmpty(sdkParam)) {
					j.put("sdk_param", sdkParam);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return j;
		}
	}
}
