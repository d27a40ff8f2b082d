/*
 * Holds one static thread pool for HttpRequest.send; executor stays null until init runs.
 */
package com.galravex.lib.network.net;

import android.content.Context;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Owns the executor that HttpRequest sends on, off the caller's thread.
 */
public class HttpManager {

    public static volatile boolean isInit = false;

    public static ExecutorService executor;

    /**
     * The method is synchronized and checks isInit, so repeated or concurrent calls create the
     * pool only once.
     */
    public static synchronized void init(Context context) {
        if (!isInit) {
            executor = Executors.newCachedThreadPool();
            isInit = true;
        }
    }
}
