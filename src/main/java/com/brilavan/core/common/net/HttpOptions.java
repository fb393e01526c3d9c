/*
 * Holds the settings HttpClient reads when it builds its OkHttpClient: connect, read and write
 * timeouts in seconds, each 60 by default, and a header map that keeps insertion order.
 */
package com.brilavan.core.common.net;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * http参数设置
 */
public class HttpOptions {

    /**
     * 连接超时
     */
    public int connectTimeout;

    /**
     * 读取超时
     */
    public int readTimeout;

    /**
     * 写入超时
     */
    public int writeTimeout;

    /**
     * 请求头部
     */
    public Map<String, String> headers;

    public HttpOptions() {
        connectTimeout = 60;
        readTimeout = 60;
        writeTimeout = 60;
        headers = new LinkedHashMap<String, String>();
    }

    public String getHeader(String name) {
        return headers.get(name);
    }

    public Map<String, String> getHeaders() {
        return headers;
    }

    /**
     * The timeout setters return this for chaining, as in new
     * HttpOptions().setConnectTimeout(10).setReadTimeout(30).
     */
    public HttpOptions setConnectTimeout(int connectTimeout) {
        this.connectTimeout = connectTimeout;
        return this;
    }

    public void setHeader(String name, String value) {
        headers.put(name, value);
    }

    /**
     * A null map is ignored. Otherwise the caller's map object itself is stored, so later changes
     * to that map show up here.
     */
    public void setHeaders(Map<String, String> headers) {
        if (headers != null)
            this.headers = headers;
    }

    public HttpOptions setReadTimeout(int readTimeout) {
        this.readTimeout = readTimeout;
        return this;
    }

    public HttpOptions setWriteTimeout(int writeTimeout) {
        this.writeTimeout = writeTimeout;
        return this;
    }

    @Override
    public String toString() {
        return "HttpOptions{" +
                "connectTimeout=" + connectTimeout +
                ", headers=" + headers +
                ", readTimeout=" + readTimeout +
                ", writeTimeout=" + writeTimeout +
                '}';
    }

}
