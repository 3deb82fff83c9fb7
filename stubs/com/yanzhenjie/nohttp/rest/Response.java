// Stand-in for NoHttp's Response: the parsed body of an answer and whether the exchange succeeded
// (the server answered with a 2xx status). When the server could not be reached there is no body.
package com.yanzhenjie.nohttp.rest;

public class Response<T> {

    private final T result;
    private final int responseCode;
    private final Exception exception;

    public Response(T result, int responseCode, Exception exception) {
        this.result = result;
        this.responseCode = responseCode;
        this.exception = exception;
    }

    public T get() {
        return result;
    }

    public boolean isSucceed() {
        return exception == null && responseCode >= 200 && responseCode < 300;
    }
}
