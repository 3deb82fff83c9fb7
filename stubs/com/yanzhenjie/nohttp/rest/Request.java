// Stand-in for NoHttp's Request: the URL, method, cookies and parameters of one HTTP request, and
// how its answer's body is parsed.
package com.yanzhenjie.nohttp.rest;

import com.yanzhenjie.nohttp.RequestMethod;

import java.net.HttpCookie;
import java.util.ArrayList;
import java.util.List;

public abstract class Request<T> {

    private final String url;
    private final RequestMethod method;
    private final List<HttpCookie> cookies = new ArrayList<>();
    private final List<String[]> params = new ArrayList<>();
    private String cacheKey;
    private CacheMode cacheMode;

    public Request(String url, RequestMethod method) {
        this.url = url;
        this.method = method;
    }

    public String url() {
        return url;
    }

    public RequestMethod getRequestMethod() {
        return method;
    }

    /** Sent in the Cookie header. */
    public void addHeader(HttpCookie cookie) {
        cookies.add(cookie);
    }

    public List<HttpCookie> getCookies() {
        return cookies;
    }

    /** A parameter: in the query for GET, in the form body for POST. */
    public void add(String key, int value) {
        params.add(new String[]{key, String.valueOf(value)});
    }

    public void add(String key, String value) {
        params.add(new String[]{key, value});
    }

    /** The parameters as {name, value} pairs, in the order added. */
    public List<String[]> getParams() {
        return params;
    }

    public void setCacheKey(String key) {
        cacheKey = key;
    }

    public void setCacheMode(CacheMode mode) {
        cacheMode = mode;
    }

    /** Turns the answer's body (in the given charset) into the result. */
    public abstract T parseResponse(byte[] body, String charset) throws Exception;
}
