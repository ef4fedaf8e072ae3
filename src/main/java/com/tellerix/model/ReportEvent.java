package com.tellerix.model;

import com.tellerix.networking.DynamicApi;

/**
 * A line for the configuration's event listener.
 */
public class ReportEvent {
    public final int type;
    public final String message;

    public ReportEvent(int type, String message) {
        this.type = type;
        this.message = message;
    }

    /**
     * Sent whether or not the configuration enables logs.
     */
    public static void sendReport(int type, String message) {
        DynamicApi.send(new ReportEvent(type, message), true);
    }
}
