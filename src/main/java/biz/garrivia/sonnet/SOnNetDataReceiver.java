package biz.garrivia.sonnet;

import android.content.Context;

import biz.garrivia.sonnet.callbacks.SOnNetDataCallback;

/**
 * The context the network jobs run in and the callback they report transfers to.
 */
public class SOnNetDataReceiver {
    public Context context;
    public SOnNetDataCallback dataCallback;

    public SOnNetDataReceiver(Context context, SOnNetDataCallback dataCallback) {
        this.context = context;
        this.dataCallback = dataCallback;
    }
}
