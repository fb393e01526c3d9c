/*
 * Builds signed analytics events and posts them in the background. reportEvent filters each event
 * by the remote reportFlag value, assembles a JSON body with ids and an MD5 sign from buildSign,
 * Base64-encodes it and hands it to postReport, which retries on a task given to TaskManager.
 * reportPoint turns startup milestones into events, accepting each milestone once and only in
 * rising order, and measures elapsed time from the shared startTime set by the first accepted
 * milestone. getNetAgreementConfig is a separate one-shot POST whose body goes to a callback.
 */
package com.brilavan.core.kinetic.api;

import android.os.Build;
import android.util.ArrayMap;

import com.brilavan.core.common.net.HttpClient;
import com.brilavan.core.common.net.HttpResponse;
import com.brilavan.core.common.net.HttpStatusCode;
import com.brilavan.core.common.task.TaskManager;
import com.brilavan.core.common.utils.Base64Util;
import com.brilavan.core.common.utils.LogUtil;
import com.brilavan.core.common.utils.MD5Util;
import com.brilavan.core.kinetic.common.param.Utils;
import com.brilavan.core.kinetic.jni.MmChnlManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public final class DNReport {
    private final static String SIGN_SALT = "<SIGN_SALT>";
    /**
     * Set by reportPoint on the first milestone it accepts and read back through getStartTime;
     * stays 0 until then.
     */
    public static long startTime;
    /**
     * Highest milestone accepted so far; starting at -1 lets any non-negative point through the
     * first time, while a repeated or lower point is dropped.
     */
    public static int reportedPoint = -1;

    /**
     * The field order is fixed: lsn, appid, pid, the literal "000" (the same value sent as imei),
     * eventId, then SIGN_SALT. Changing the order or the literal changes every sign.
     */
    private static String appendParams(String appId, String prjId, String uuid_lsn, String eventId) {
        StringBuilder builder = new StringBuilder();
        builder.append(uuid_lsn).append(appId).append(prjId).append("000").append(eventId).append(SIGN_SALT);
        return builder.toString();
    }

    /**
     * The sign is recomputed for each event because eventId is part of it. With lsn 7, appid "12",
     * pid "345" and eventId "app_start", the hashed text is "712345000app_start" followed by SIGN_SALT.
     */
    public static String buildSign(String eventId) {
        String appId = Utils.get_appid();
        String prjId = Utils.get_prjid();
        String uuid_lsn = Utils.get_uuid_lsn() + "";
        String paramContext = appendParams(appId, prjId, uuid_lsn, eventId);
        return MD5Util.MD5Encode(paramContext);
    }

    /**
     * Hands the POST to TaskManager.runProxy so the caller does not wait on the network; the body
     * is the raw bytes of postData, which reportEvent has already Base64-encoded.
     */
    public static void postReport(final String url, final String postData) {
        TaskManager.getInstance().runProxy(new Runnable() {
            // Lives on the Runnable, so it counts attempts for this one report only, giving at
            // most three tries.
            private int retry = 3;

            @Override
            public void run() {
                // Each pass opens a fresh connection; an HTTP 200 breaks out of the loop, while
                // any other status or an IOException falls through to the next try with no delay.
                do {
                    HttpURLConnection conn = null;
                    StringBuilder builder = new StringBuilder();
                    try {
                        conn = (HttpURLConnection) new URL(url).openConnection();
                        conn.setConnectTimeout(3000);
                        conn.setDoInput(true);
                        conn.setDoOutput(true);
                        conn.setRequestMethod("POST");
                        conn.setUseCaches(false);
                        conn.setRequestProperty("Content-Type", "application/octet-stream");
                        conn.setRequestProperty("Content-Length", String.valueOf(postData.length()));
                        conn.connect();
                        final byte[] data = postData.getBytes();
                        //得到输出流

                        OutputStream os = conn.getOutputStream();
                        //将参数输出到服务器
                        os.write(data, 0, postData.length());
                        conn.getResponseCode();
                        //从服务器获得返回数据
                        if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                            InputStream inputStream = conn.getInputStream();
                            BufferedReader br = new BufferedReader(new InputStreamReader(inputStream, StandardCharsets.UTF_8));
                            String line = "";
                            while ((line = br.readLine()) != null) {
                                builder.append(line);
                            }
                            br.close();
                            // The reply is only logged; nothing is handed back to the caller.
                            LogUtil.d("DNReport", "netPostReport  SUCCESS  ret " + builder.toString());
                            break;
                        } else {
                            LogUtil.d("DNReport", "netPostReport  CONNECTED ERROR ");
                        }

                    } catch (IOException e) {
                        e.printStackTrace();
                        LogUtil.d("DNReport", "netPostReport  CONNECTED Exception...  ");
                    } finally {
                        // Runs on success too, but the break has already left the loop; after the
                        // third failure retry reaches 0 and the report is dropped.
                        retry--;
                        if (conn != null) {
                            conn.disconnect();
                        }
                    }
                } while (retry > 0);
            }
        });
    }

    /**
     * Posts an empty body through HttpClient inside a TaskManager task. A non-null listener
     * receives the response body on status ok and an empty string otherwise, so a failed call and
     * an empty body look the same to it.
     */
    public static void getNetAgreementConfig(final String url, final NetResponseCallback listener) {
        LogUtil.d("DNReport", "getNetAgreementConfig , url : " + url);
        TaskManager.getInstance().runProxy(new Runnable() {
            @Override
            public void run() {
                HttpResponse response = new HttpClient().post(url, "");
                if (response.getCode() == HttpStatusCode.ok) {
                    LogUtil.d("DNReport", "report success,body:" + response.getBody());
                    if (listener != null) {
                        listener.onResult(response.getBody());
                    }
                } else {
                    if (listener != null) {
                        listener.onResult("");
                    }
                    LogUtil.d("DNReport", "report error ");
                }
            }
        });
    }

    public static long getStartTime() {
        return startTime;
    }

    /**
     * Decides whether to send, then builds and posts one event. The payload carries pid, lsn,
     * appid, a fixed imei of "000", eventId, the sign for that eventId and, when params is
     * non-null, a nested params object.
     */
    public static void reportEvent(String eventId, Map<String, String> params, boolean isForce) {
        JSONObject jsonObject = new JSONObject();
        String reportFlag = MmChnlManager.getValueForKey("reportFlag");
        boolean reportEnable = false;
        // reportFlag "1" sends every event; empty or "0" sends only the prefixed events; any other
        // value sends nothing. isForce overrides all three cases. For example, with flag "0",
        // "ad_click" is sent while "level_up" is dropped unless forced.
        switch (reportFlag) {
            case "1":
                reportEnable = true;
                break;
            case "":
            case "0":
                reportEnable = false;
                // 空或 0 -> 仅上报以 app_、sdk_、ad_ 开头的事件
                if ((eventId.startsWith("app_") || eventId.startsWith("sdk_") || eventId.startsWith("ad_"))) {
                    reportEnable = true;
                }
                break;
            default:
                break;
        }
        if (!reportEnable && !isForce) {
            LogUtil.d("DNReport", "reportEvent  eventId : " + eventId + " ,reportFlag " + reportFlag + "   , reportEnable is false return;");
            return;
        }
        try {
            jsonObject.put("pid", Utils.get_prjid());
            jsonObject.put("lsn", Utils.get_uuid_lsn() + "");
            jsonObject.put("appid", Utils.get_appid());
            jsonObject.put("imei", "000");
            jsonObject.put("eventId", eventId);
            jsonObject.put("sign", buildSign(eventId));

            if (null != params) {
                JSONObject paramsObject = new JSONObject();
                for (Map.Entry<String, String> entry : params.entrySet()) {
                    paramsObject.put(entry.getKey(), entry.getValue());
                }
                jsonObject.put("params", paramsObject);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        LogUtil.d("DNReport", "reportEvent  " + jsonObject.toString());
        // The Base64 text of the JSON is the body that postReport sends.
        String content = Base64Util.encode(jsonObject.toString());
        postReport("https://d.analytics.example/v4/eventpostpoint", content);
    }

    /**
     * Sends action with a one-entry params map whose key and value are both action.
     */
    public static void reportEvent(String action) {
        reportEvent(action, action);
    }

    /**
     * Example: reportEvent("sdk_x", "ok") sends params {"sdk_x": "ok"} without forcing, so the
     * reportFlag filter applies.
     */
    public static void reportEvent(String action, String label) {
        Map<String, String> params = new ArrayMap<>(1);
        params.put(action, label);
        reportEvent(action, params);
    }

    public static void reportEvent(String action, Map<String, String> params) {
        reportEvent(action, params, false);
    }

    /**
     * Converts a startup milestone into an event with cpu and times params. Only points above
     * reportedPoint count, and reportedPoint is raised even when the point maps to no event.
     */
    public static void reportPoint(int point) {
        if (point <= reportedPoint) {
            return;
        }
        reportedPoint = point;
        if (startTime == 0) {
            startTime = System.currentTimeMillis();
        }
        String event = "";
        // Points not listed here still raise reportedPoint but send nothing.
        switch (reportedPoint) {
            case Constant.POINT_ICON:
                event = "app_start";
                break;
            case Constant.POINT_APP_CREATE:
                event = "sdk_application_create";
                break;
            case Constant.POINT_START_ACTIVITY:
                event = "sdk_start_activity_create";
                break;
            case Constant.POINT_LAUNCH_ACTIVITY:
                event = "sdk_launch_activity";
                break;
            default:
                break;
        }
        if (event.length() <= 0) {
            return;
        }
        Map<String, String> params = new ArrayMap<>(1);
        params.put("cpu", Build.CPU_ABI);
        long finalTime = 0L;
        long curTime = System.currentTimeMillis();
        // Elapsed time since the first accepted milestone; for that first milestone itself it is
        // close to 0.
        long useTime = curTime - DNReport.getStartTime();
        if (useTime > 600000L) { //超过10分钟，按10分钟处理
            finalTime = 600000L;
        } else if (useTime < 0L) { //未知
            finalTime = -1L;
        } else { //其他，按100步长处理
            // Rounds down to a 100 ms step: 1234 ms becomes 1200 and 99 ms becomes 0, while 700000
            // ms was already capped to 600000 above.
            finalTime = useTime / 100 * 100;
        }
        params.put("times", finalTime + "");
        // The activity milestone also sends app_start_show, first and with the same params map;
        // both names pass the prefix filter.
        if (event.equals("sdk_start_activity_create")) {
            DNReport.reportEvent("app_start_show", params);
        }
        DNReport.reportEvent(event, params);
    }

    public interface NetResponseCallback {
        void onResult(String result);
    }
}
