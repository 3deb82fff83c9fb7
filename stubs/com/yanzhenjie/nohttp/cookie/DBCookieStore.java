// Stand-in for NoHttp's DBCookieStore: the cookies servers set, sent back to them on later
// requests. It keeps them for the life of the process (in java.net's own store) rather than in a
// database. When disabled it keeps none.
package com.yanzhenjie.nohttp.cookie;

import android.content.Context;

import java.net.CookieManager;
import java.net.CookieStore;
import java.net.HttpCookie;
import java.net.URI;
import java.util.Collections;
import java.util.List;

public class DBCookieStore implements CookieStore {

    private final CookieStore store = new CookieManager().getCookieStore();
    private boolean enabled = true;

    public DBCookieStore(Context context) {
    }

    public CookieStore setEnable(boolean enable) {
        enabled = enable;
        return this;
    }

    @Override
    public void add(URI uri, HttpCookie cookie) {
        if (enabled) {
            store.add(uri, cookie);
        }
    }

    @Override
    public List<HttpCookie> get(URI uri) {
        return enabled ? store.get(uri) : Collections.<HttpCookie>emptyList();
    }

    @Override
    public List<HttpCookie> getCookies() {
        return store.getCookies();
    }

    @Override
    public List<URI> getURIs() {
        return store.getURIs();
    }

    @Override
    public boolean remove(URI uri, HttpCookie cookie) {
        return store.remove(uri, cookie);
    }

    @Override
    public boolean removeAll() {
        return store.removeAll();
    }
}
