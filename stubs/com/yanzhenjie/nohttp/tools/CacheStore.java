// Stand-in for NoHttp's CacheStore: where answers would be cached.
package com.yanzhenjie.nohttp.tools;

public interface CacheStore {

    void clear();
}
