/*
 * Installs itself as the JVM's default handler after giving CrashErrorManager the handler it
 * replaces and an UploadDataTrackImpl, then forwards every crash there. A lazily loaded holder
 * class gives a single instance.
 */
package com.galravex.tracker.crashu;

import android.content.Context;
import android.util.Log;

import com.galravex.tracker.impl.UploadDataTrackImpl;

/**
 * The default uncaught-exception handler: hands every crash to CrashErrorManager.
 */
public class CrashHandlers implements Thread.UncaughtExceptionHandler {

    private CrashHandlers() {
    }

    public void init(Context context) {
        CrashErrorManager manager = CrashErrorManager.get();
        // The previous handler must be read before the replacement below; after it, this object
        // would be passed as its own predecessor.
        manager.init(context, Thread.getDefaultUncaughtExceptionHandler());
        manager.config(new UploadDataTrackImpl());
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        CrashErrorManager.get().execute(thread, ex);
    }

    public void log(String msg) {
        Log.e("CrashHandlers", msg);
    }

    public static CrashHandlers get() {
        return Holder.INSTANCE;
    }

    private static final class Holder {
        static final CrashHandlers INSTANCE = new CrashHandlers();
    }
}
