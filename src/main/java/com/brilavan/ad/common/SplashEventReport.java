/*
 * Builds splash ad events and posts them as JSON. Each instance copies app and device identifiers
 * and the static user label into baseParams when it is constructed. reportADEvent wraps the event
 * in an EventRecord, and appendEvent attaches it as a one-element events array and serializes the
 * body. postWithRetry then sends that body on a background runnable through postRequest, trying up
 * to three times.
 */
package com.brilavan.ad.common;

import com.brilavan.core.common.task.TaskManager;
import com.brilavan.core.kinetic.common.param.Utils;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 统计数据上报时候使用的逻辑
 */
public class SplashEventReport {
    /**
     * The constructor reads this label, so a change affects only instances created afterwards.
     */
    public static String userLabel="all";
    public final JSONObject baseParams = new JSONObject();
    //创建param对象
    public SplashEventReport() {
        try {
            baseParams.put("appid", Utils.get_appid());
            baseParams.put("pid", Utils.get_prjid());
            baseParams.put("lsn", Utils.get_lsn());
            baseParams.put("channel", Utils.getChannel());
            baseParams.put("imei", Utils.get_imei());
            baseParams.put("oaid", Utils.get_oaid());
            baseParams.put("ver", Utils.get_app_ver());
            baseParams.put("userLable", userLabel);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    //设置用户标签
    public static void setUserLabel(String lable){
        userLabel=lable;
    }

    //创建事件类
    public class EventRecord {
        public String eventName = "";
        public String adSid = "";
        /**
         * Milliseconds since the epoch, taken when the record is constructed rather than when it
         * is sent.
         */
        public final String timeStamp = "" + System.currentTimeMillis();

        public EventRecord(String eventName, String adSid) {
            this.eventName = eventName;
            this.adSid = adSid;
        }

        public JSONObject toJson() {
            JSONObject event = new JSONObject();
            try {
                event.put("event_name", eventName);
                event.put("ad_sid", adSid);
                event.put("ad_pos", "splash");
                event.put("ad_type", "splash");
                event.put("open_type", "splash");
                event.put("param", "");
                event.put("timeStamp", timeStamp);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return event;
        }
    }

    //上报接口
    public final void appendEvent(EventRecord record) {
        try {
            // Each post sends only the new event: the list goes once the body is built.
            if (!baseParams.has("events")) {
                JSONArray events = new JSONArray();
                baseParams.put("events", events);
            }
            JSONArray events = baseParams.getJSONArray("events");
            events.put(record.toJson());

            final String thread_url = "https://d2.splash-vendor.example/v4/pushads";
            // The body is serialized before the array is removed, so it carries the event while
            // baseParams returns to its base fields for the next call.
            final String thread_body = baseParams.toString();
            baseParams.remove("events");
            postWithRetry(thread_url, thread_body);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    // 上报请求类，最多重试3次
    public final void postWithRetry(final String url, final String body) {
        TaskManager.getInstance().runProxy(new Runnable() {
            @Override
            public void run() {
                // Up to three attempts with no pause between them; the loop stops at the first
                // response text containing "errCode":"200".
                for (int i = 0; i < 3; ++i) {
                    String result = postFromReport(SplashEventReport.this, url, body.trim());
                    // postRequest returns an empty string on a non-OK HTTP status or any
                    // exception, so those cases count as failed attempts.
                    if (result.length() > 0 && result.contains("\"errCode\":\"200\"")) {
                        break;
                    }
                }
            }
        });
    }

    // 通过指定实例发送上报请求
    public static String postFromReport(SplashEventReport report, String url, String body) {
        return report.postRequest(url, body);
    }

    //实现发送请求的地方
    public final String postRequest(String url, String value) {
        int code = 500;
        StringBuilder result = new StringBuilder();
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setRequestMethod("POST");
            // The UTF-8 JSON text is sent with an octet-stream content type.
            conn.setRequestProperty("Content-Type", "application/octet-stream");
            conn.setUseCaches(false);
            conn.setDoOutput(true);
            conn.setDoInput(true);
            // Connect and read waits are each capped at 10 seconds.
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            conn.connect();

            // write
            DataOutputStream outStream = new DataOutputStream(conn.getOutputStream());
            outStream.write(value.getBytes("UTF-8"));
            outStream.flush();
            outStream.close();

            // read
            code = conn.getResponseCode();
            if (code == HttpURLConnection.HTTP_OK) {
                InputStreamReader reader = new InputStreamReader(conn.getInputStream(), "UTF-8");
                BufferedReader reader2 = new BufferedReader(reader);
                String read = "";
                while ((read = reader2.readLine()) != null) {
                    // A newline is appended after each line, so a non-empty result always ends
                    // with one.
                    result.append(read).append("\n");
                }
            } else {
                result = new StringBuilder();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (conn != null) {
                // Disconnects on every path, including after an exception.
                conn.disconnect();
            }
        }
        return result.toString();
    }

    //上报广告数据， adSid为广告在config中使用的sid，isWhat为事件名
    public void reportADEvent(String adSid, String isWhat) {
        // With a network state of 0, the event is dropped rather than queued.
        if (Utils.get_net_state() == 0)
            return;
        final EventRecord record = new EventRecord(isWhat, adSid);
        appendEvent(record);
    }

}
