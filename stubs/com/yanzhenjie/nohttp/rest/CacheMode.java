// Stand-in for NoHttp's CacheMode: whether a request may be answered from the cache.
package com.yanzhenjie.nohttp.rest;

public enum CacheMode {
    NONE_CACHE_REQUEST_NETWORK
}
