package com.tellerix.logs;

import android.util.Log;

import com.tellerix.model.ReportEvent;
import com.tellerix.networking.DynamicApi;

/**
 * Writes to android.util.Log and the app's LogListener; send reports a coded line to the event
 * listener while the configuration enables logs.
 */
public final class Logger {
    private static volatile LogListener listener;
    private final String tag;

    private Logger(String tag) {
        this.tag = tag;
    }

    public static Logger getLogger(Class<?> cls) {
        return new Logger(cls.getSimpleName());
    }

    public static void setListener(LogListener logListener) {
        listener = logListener;
    }

    public void log(String message) {
        Log.d(tag, String.valueOf(message));
        LogListener logListener = listener;
        if (logListener != null) {
            logListener.onLog(tag, message);
        }
    }

    public void send(int code, String message) {
        DynamicApi.send(new ReportEvent(code, tag + ": " + message), false);
    }
}
