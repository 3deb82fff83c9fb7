// Stand-in for NoHttp's NoHttp: set up once with an InitializationConfig, it makes string requests
// and runs them synchronously on the calling thread.
package com.yanzhenjie.nohttp;

import com.yanzhenjie.nohttp.rest.Request;
import com.yanzhenjie.nohttp.rest.Response;
import com.yanzhenjie.nohttp.rest.StringRequest;

public final class NoHttp {

    private static InitializationConfig config;

    private NoHttp() {
    }

    public static void initialize(InitializationConfig initializationConfig) {
        config = initializationConfig;
    }

    public static Request<String> createStringRequest(String url) {
        return createStringRequest(url, RequestMethod.GET);
    }

    public static Request<String> createStringRequest(String url, RequestMethod method) {
        return new StringRequest(url, method);
    }

    public static <T> Response<T> startRequestSync(Request<T> request) {
        if (config == null) {
            throw new IllegalStateException("NoHttp.initialize() was not called.");
        }
        return config.networkExecutor.execute(request, config);
    }
}
