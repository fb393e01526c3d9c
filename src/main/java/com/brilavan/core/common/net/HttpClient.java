/*
 * Wraps one OkHttpClient for GET and POST requests that return an HttpResponse instead of
 * throwing. Each synchronous method builds a Request, executes it on the calling thread and copies
 * the status code, message and body text into a fresh HttpResponse. If anything throws, the
 * response keeps its defaults: code 500 with an empty message and body. Each async method runs the
 * matching synchronous one inside TaskManager.runProxy and delivers the result through
 * ThreadUtil.runOnUiThread, so the callback fires once per request, whether it failed or not.
 * Timeouts come from the HttpOptions that initClient reads, and both constructors call it.
 */
package com.brilavan.core.common.net;

import android.text.TextUtils;

import com.brilavan.core.common.task.TaskManager;
import com.brilavan.core.common.utils.ThreadUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

/**
 * http请求客户端
 */
public class HttpClient {

    /**
     * Read only by initClient, so changing timeouts here afterwards has no effect on the existing
     * client until initClient runs again.
     */
    public HttpOptions options;

    public OkHttpClient client;

    /**
     * Default options give 60-second connect, read and write timeouts.
     */
    public HttpClient() {
        options = new HttpOptions();
        initClient();
    }

    /**
     * The options must not be null, because initClient reads their timeout fields right away.
     */
    public HttpClient(HttpOptions options) {
        this.options = options;
        initClient();
    }

    public static String urlJoint(String url, Map<String, String> params) {
        if (params == null)
            return url;

        StringBuilder sb = new StringBuilder(url);

        boolean hasQueryParams = false;
        for (Map.Entry<String, String> entry : params.entrySet()) {
            // hasQueryParams becomes true once ? has been added, so this branch runs at most once.
            if (!hasQueryParams && !url.contains("?")) {
                hasQueryParams = true;
                sb.append("?");
                sb.append(entry.getKey());
                sb.append("=");
                sb.append(entry.getValue());
                continue;
            }

            sb.append("&");
            sb.append(entry.getKey());
            sb.append("=");
            sb.append(entry.getValue());
        }

        return sb.toString();
    }

    /**
     * Returns the same options object this client holds; timeout changes made through it need
     * initClient to take effect.
     */
    public HttpOptions Options() {
        return options;
    }

    /**
     * 执行同步请求
     *
     * @param url 请求url
     * @param body 请求body
     * @return 响应内容
     */
    public final HttpResponse execute(String url, RequestBody body) {
        // Always a POST, with the content type carried by the given body.
        Request request = (new Request.Builder()).url(url).post(body).build();
        HttpResponse resp = new HttpResponse();
        try {
            // Blocks the calling thread until a response arrives or a timeout fires.
            Response response = client.newCall(request).execute();
            resp.setCode(response.code());
            resp.setMessage(response.message());
            // string() reads the whole body into memory and closes it. Any exception here or
            // earlier, including a timeout, is swallowed and leaves the defaults, so code 500 can
            // mean a real server reply or a local failure.
            resp.setBody(response.body().string());
        } catch (Exception e) {
        }
        return resp;
    }

    /**
     * Timeouts are taken in seconds, so the default 60 gives each phase 60 seconds. Calling this
     * again replaces client for all later requests.
     */
    public final void initClient() {
        client = new OkHttpClient().newBuilder()
                .connectTimeout(options.connectTimeout, TimeUnit.SECONDS)
                .readTimeout(options.readTimeout, TimeUnit.SECONDS)
                .writeTimeout(options.writeTimeout, TimeUnit.SECONDS)
                .build();
    }

    /**
     * 执行Http GET请求
     *
     * @param url 请求的url
     * @return 响应内容
     */
    public HttpResponse get(String url) {
        // Null params make urlJoint return the URL unchanged.
        return get(url, null);
    }

    /**
     * 执行Http GET请求
     *
     * @param url    请求的url
     * @param params URL地址上的查询参数
     * @return 响应内容
     */
    public HttpResponse get(String url, Map<String, String> params) {
        // Same flow as execute, except that exceptions are logged before the default response is
        // returned.
        Request request = (new Request.Builder()).url(urlJoint(url, params)).get().build();
        HttpResponse resp = new HttpResponse();
        try {
            Response response = client.newCall(request).execute();
            resp.setCode(response.code());
            resp.setMessage(response.message());
            resp.setBody(response.body().string());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return resp;
    }

    /**
     * 执行Http GET异步请求
     *
     * @param url      请求的url
     * @param listener 请求监听器
     */
    public void getAsync(final String url, final HttpCallback listener) {
        // The request runs inside TaskManager.runProxy; only the delivery moves to the UI thread.
        // A null listener simply drops the result.
        TaskManager.getInstance().runProxy(new Runnable() {
            @Override
            public void run() {
                final HttpResponse response = get(url);
                ThreadUtil.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.onRequestFinish(response);
                        }
                    }
                });
            }
        });
    }

    /**
     * 执行Http GET异步请求
     *
     * @param url      请求的url
     * @param params   URL地址上的查询参数
     * @param listener 请求监听器
     */
    public void getAsync(final String url, Map<String, String> params, final HttpCallback listener) {
        // The query string is joined here on the caller's thread, then the joined URL goes through
        // the one-argument getAsync.
        getAsync(urlJoint(url, params), listener);
    }

    /**
     * 执行Http POST请求
     *
     * @param url     请求的url
     * @param content 请求消息Body
     * @return 响应内容
     */
    public HttpResponse post(String url, String content) {
        // Sends the string unchanged as text/plain in UTF-8.
        RequestBody requestBody = RequestBody.create(MediaType.parse("text/plain; charset=utf-8"), content);
        return execute(url, requestBody);
    }

    /**
     * 执行Http POST异步请求
     *
     * @param url      请求的url
     * @param content  请求消息Body
     * @param listener 请求监听器
     */
    public void postAsync(final String url, final String content, final HttpCallback listener) {
        TaskManager.getInstance().runProxy(new Runnable() {
            @Override
            public void run() {
                final HttpResponse response = post(url, content);
                ThreadUtil.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.onRequestFinish(response);
                        }
                    }
                });
            }
        });
    }

    /**
     * 执行Http POST请求(表单提交)
     *
     * @param url    请求的url
     * @param params 表单参数
     * @return 响应内容
     */
    public HttpResponse postForm(String url, Map<String, String> params) {
        // A null map becomes an empty form, so the request is still a POST, just with an empty
        // body.
        if (params == null)
            params = new HashMap<String, String>();

        FormBody.Builder formBuilder = new FormBody.Builder();
        String key;
        String value;
        for (Map.Entry<String, String> entry : params.entrySet()) {
            key = entry.getKey();
            value = entry.getValue();
            // TextUtils.isEmpty is true for null or empty strings, so such pairs are dropped;
            // {a=1, b=} sends only a=1.
            if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
                formBuilder.add(key, value);
            }
        }

        return execute(url, formBuilder.build());
    }

    /**
     * 执行Http POST异步请求(表单提交)
     *
     * @param url      请求的url
     * @param form     表单参数
     * @param listener 请求监听器
     */
    public void postFormAsync(final String url, final Map<String, String> form, final HttpCallback listener) {
        TaskManager.getInstance().runProxy(new Runnable() {
            @Override
            public void run() {
                final HttpResponse response = postForm(url, form);
                ThreadUtil.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.onRequestFinish(response);
                        }
                    }
                });
            }
        });
    }

    /**
     * 执行Http POST请求(JSON提交)
     *
     * @param url  请求的URL
     * @param json 参数的JSON字符串
     * @return 响应数据
     */
    public HttpResponse postJson(String url, String json) {
        // The string must already be serialized JSON; it is sent unchanged as application/json in
        // UTF-8.
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json);
        return execute(url, requestBody);
    }

    /**
     * 执行Http POST-JSON请求
     *
     * @param url    请求的URL
     * @param params 请求参数
     * @return 响应数据
     */
    public HttpResponse postJson(String url, Map<String, String> params) {
        // Each value goes in as a JSON string, so {n=1} serializes to {"n":"1"}.
        JSONObject jsonObject = new JSONObject(params);
        String json = jsonObject.toString();
        return postJson(url, json);
    }

    /**
     * 执行Http POST异步请求(JSON提交)
     *
     * @param url      请求的url
     * @param json     参数的JSON字符串
     * @param listener 请求监听器
     */
    public void postJsonAsync(final String url, final String json, final HttpCallback listener) {
        TaskManager.getInstance().runProxy(new Runnable() {
            @Override
            public void run() {
                final HttpResponse response = postJson(url, json);
                ThreadUtil.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.onRequestFinish(response);
                        }
                    }
                });
            }
        });
    }


    /**
     * 执行Http POST异步请求
     *
     * @param url      请求的URL
     * @param params   请求参数
     * @param listener 请求监听器
     */
    public void postJsonAsync(final String url, final Map<String, String> params, final HttpCallback listener) {
        // Serializes the map inside the background task, unlike the getAsync overload with params,
        // which joins the URL on the caller's thread.
        TaskManager.getInstance().runProxy(new Runnable() {
            @Override
            public void run() {
                final HttpResponse response = postJson(url, params);
                ThreadUtil.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.onRequestFinish(response);
                        }
                    }
                });
            }
        });
    }

    /**
     * Called once per async request. A local failure arrives as an HttpResponse with code 500 and
     * an empty body, not as an exception.
     */
    public interface HttpCallback {

        void onRequestFinish(HttpResponse response);

    }

}
