// Stand-in for NoHttp's InitializationConfig: the timeouts, stores and transport every request
// uses.
package com.yanzhenjie.nohttp;

import android.content.Context;

import com.yanzhenjie.nohttp.tools.CacheStore;

import java.net.CookieStore;

public final class InitializationConfig {

    final int connectionTimeout;
    final int readTimeout;
    final CacheStore cacheStore;
    final CookieStore cookieStore;
    final OkHttpNetworkExecutor networkExecutor;

    private InitializationConfig(Builder builder) {
        connectionTimeout = builder.connectionTimeout;
        readTimeout = builder.readTimeout;
        cacheStore = builder.cacheStore;
        cookieStore = builder.cookieStore;
        // Without an executor this stub uses OkHttpNetworkExecutor, where NoHttp defaults to
        // URLConnectionNetworkExecutor.
        networkExecutor = builder.networkExecutor == null ? new OkHttpNetworkExecutor() : builder.networkExecutor;
    }

    public static Builder newBuilder(Context context) {
        // The context is ignored and unset stores stay null, whereas NoHttp builds database-backed
        // default stores from it.
        return new Builder();
    }

    public static final class Builder {

        private int connectionTimeout = 10 * 1000;
        private int readTimeout = 10 * 1000;
        private CacheStore cacheStore;
        private CookieStore cookieStore;
        private OkHttpNetworkExecutor networkExecutor;

        private Builder() {
        }

        /** In milliseconds. */
        public Builder connectionTimeout(int timeout) {
            connectionTimeout = timeout;
            return this;
        }

        /** In milliseconds. */
        public Builder readTimeout(int timeout) {
            readTimeout = timeout;
            return this;
        }

        public Builder cacheStore(CacheStore store) {
            cacheStore = store;
            return this;
        }

        public Builder cookieStore(CookieStore store) {
            cookieStore = store;
            return this;
        }

        public Builder networkExecutor(OkHttpNetworkExecutor executor) {
            networkExecutor = executor;
            return this;
        }

        public InitializationConfig build() {
            return new InitializationConfig(this);
        }
    }
}
