/*
 * Sets up process-wide state when the application starts: a static context other classes read,
 * leak detection, and the NoHttp client with 30 s timeouts and cache and cookie stores kept in a
 * database over an OkHttp executor. The stores are kept in fields so cleanCookieAndCache can clear
 * them later, and on newer Android versions WebView storage is split per process.
 */
package com.belleria.connect;

import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.webkit.WebView;

import com.squareup.leakcanary.LeakCanary;
import com.yanzhenjie.nohttp.InitializationConfig;
import com.yanzhenjie.nohttp.Logger;
import com.yanzhenjie.nohttp.NoHttp;
import com.yanzhenjie.nohttp.OkHttpNetworkExecutor;
import com.yanzhenjie.nohttp.cache.DBCacheStore;
import com.yanzhenjie.nohttp.cookie.DBCookieStore;
import com.yanzhenjie.nohttp.tools.CacheStore;

import java.net.CookieStore;

public class MainApplication extends Application {

    public static Context mContext;
    private CacheStore mCacheStore;
    private CookieStore mCookieStore;

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before anything else so code such as MainActivity's update dialog can read strings
        // through it.
        mContext = this;
        LeakCanary.install(this);
        Logger.setDebug(false);// 关闭NoHttp调试模式。
        Logger.setTag("NoHttpSample_");// 设置NoHttp打印Log的TAG。

        // 这里使用OkHttp

        // 设置全局的缓存存储对象。
        mCacheStore = new DBCacheStore(this).setEnable(true); // 如果不使用缓存，setEnable(false)禁用。
        // Both stores are kept in fields so cleanCookieAndCache clears the same instances that
        // NoHttp uses.
        mCookieStore = new DBCookieStore(this).setEnable(true); // 如果不维护cookie，setEnable(false)禁用。
        NoHttp.initialize(InitializationConfig.newBuilder(this)
                .connectionTimeout(30 * 1000)
                .readTimeout(30 * 1000)
                // 设置全局连接超时时间，单位毫秒
                .cacheStore(mCacheStore)
                // 配置缓存到数据库
                .cookieStore(mCookieStore)
                // 配置保持cookie，使用数据库
                .networkExecutor(new OkHttpNetworkExecutor())
                // 配置使用OkHttp通道。
                .build());

        initPieWebView();
    }

    /**
     * Clean all cache and cookie.
     */
    public void cleanCookieAndCache() {
        // 清空缓存和cookie。
        mCacheStore.clear();
        mCookieStore.removeAll();
    }
    /**
     * Gives WebView its own data directory in processes other than the main one.
     */
    private void initPieWebView() {
        // getProcessName on Application and the per-process WebView data directory exist only from
        // API 28, so older versions return here.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) return;
        String processName = getProcessName();
        if (!getPackageName().equals(processName))
            WebView.setDataDirectorySuffix(processName);
    }
}
