/*
 * JSON body of the click report, holding one unit id.
 */
package com.tellerix.networking.requests;

public class ReportClickRequest {
    public final int unitId;

    public ReportClickRequest(int unitId) {
        this.unitId = unitId;
    }
}
