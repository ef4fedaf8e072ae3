package com.tellerix.logs;

/**
 * Receives every line the SDK logs, with the simple name of the class that logged it.
 */
public interface LogListener {
    void onLog(String tag, String message);
}
