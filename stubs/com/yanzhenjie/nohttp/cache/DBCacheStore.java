// Stand-in for NoHttp's DBCacheStore. The stand-in client answers every request from the network
// (the app asks for NONE_CACHE_REQUEST_NETWORK or sends POSTs, which are not cached), so this store
// never holds an answer and clearing it has nothing to remove.
package com.yanzhenjie.nohttp.cache;

import android.content.Context;

import com.yanzhenjie.nohttp.tools.CacheStore;

public class DBCacheStore implements CacheStore {

    public DBCacheStore(Context context) {
    }

    public CacheStore setEnable(boolean enable) {
        return this;
    }

    @Override
    public void clear() {
    }
}
