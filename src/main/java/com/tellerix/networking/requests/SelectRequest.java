/*
 * JSON body of the select request, holding a list of unit ids.
 */
package com.tellerix.networking.requests;

import java.util.List;

public class SelectRequest {
    public final List<Integer> units;

    public SelectRequest(List<Integer> units) {
        this.units = units;
    }
}
