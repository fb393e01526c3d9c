/*
 * Carries the outcome of one HttpClient request. Its defaults, code 500 with an empty message and
 * body, are what callers see when the request throws before any field is set.
 */
package com.brilavan.core.common.net;

/**
 * http响应对象
 */
public class HttpResponse {

    /**
     * 状态码
     */
    public int code;

    /**
     * 主体数据
     */
    public String body;

    /**
     * 描述消息
     */
    public String message;

    /**
     * 请求耗时
     */
    public long duration;

    public HttpResponse() {
        this.code = HttpStatusCode.internal_server_error;
        this.message = "";
        this.body = "";
        this.duration = 0L;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public void setMessage(String message) {
        this.message = message;
    }


    public String getBody() {
        return this.body;
    }

    public int getCode() {
        return this.code;
    }

    /**
     * duration has no setter here, so it stays 0 unless the public field is written directly.
     */
    public long getDuration() {
        return this.duration;
    }

    public String getMessage() {
        return this.message;
    }

    @Override
    public String toString() {
        return "HttpResponse{" +
                "body='" + body + '\'' +
                ", code=" + code +
                ", duration=" + duration +
                ", message='" + message + '\'' +
                '}';
    }
}
