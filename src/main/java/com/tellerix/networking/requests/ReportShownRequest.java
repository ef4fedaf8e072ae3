/*
 * JSON body of the shown report, holding a unit id and a show id.
 */
package com.tellerix.networking.requests;

public class ReportShownRequest {
    public final int unitId;
    public final int showId;

    public ReportShownRequest(int unitId, int showId) {
        this.unitId = unitId;
        this.showId = showId;
    }
}
